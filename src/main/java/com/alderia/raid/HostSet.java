package com.alderia.raid;

import java.util.Hashtable;

/**
 * The hosts known to the application, keyed by host id. The local host is "0".
 */
public class HostSet
{
	private Hashtable allHost = new Hashtable();

	public void addHost( Host host )
	{
		// A host whose ID is already present replaces the earlier entry in the table.
		allHost.put( host.getHostID(), host );
	}

	public Hashtable getAllHost()
	{
		return allHost;
	}
}
