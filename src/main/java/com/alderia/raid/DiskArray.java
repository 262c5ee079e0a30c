package com.alderia.raid;

import java.util.Hashtable;

/**
 * One disk array of a controller, keyed by daID. Nothing reads its attributes, so it has no
 * natives: getAttribute leaves every value as given, and setAttribute and action are refused.
 */
public class DiskArray extends PMRaid
{
	private String daID = null;

	public DiskArray( String subID, String ctrlID, String daID )
	{
		// Only daID is kept. subID and ctrlID are dropped, and no call here needs them.
		this.daID = daID;
	}

	public String getDaID()
	{
		return daID;
	}

	public String getStatus()
	{
		// Always "1": the status is fixed and is never read from the device.
		return "1";
	}

	public void refresh()
	{
		attributeRefresh();
	}

	public int getAttribute( Hashtable nameSet )
	{
		return 0;
	}

	public int setAttribute( Hashtable nameSet )
	{
		return -1;
	}

	public int action( String name, String xmlAction )
	{
		return -1;
	}
}
