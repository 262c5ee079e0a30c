package com.alderia.shasta.javabean;

import com.alderia.raid.Host;
import com.alderia.raid.HostSet;

/**
 * Root of the RAID object tree; the local machine is host "0". The host is made on first use,
 * since Host needs the device library.
 */
public class ProductBean {
	private HostSet hostSet = null;

	/**
	 * Synchronized so that concurrent first calls create only one HostSet.
	 */
	public synchronized HostSet getHostSet() {
		if (hostSet == null) {
			HostSet allHost = new HostSet();
			allHost.addHost(new Host("0", "localhost", "localhost"));
			hostSet = allHost;
		}
		return hostSet;
	}
}
