package com.alderia.raid;

import java.util.Hashtable;

/**
 * A non-disk device (ATAPI and the like) found by the controller's "PD" discovery. It wraps the
 * PhysicalDrive object, which owns the natives; its id is the drive's pdID.
 */
public class OtherDrive extends PMRaid
{
	private PhysicalDrive pd = null;

	public OtherDrive( PhysicalDrive pd )
	{
		this.pd = pd;
		// The device id is taken once here; refresh does not update it.
		this.deviceID = pd.getDeviceID();
	}

	public String getOdID()
	{
		return pd.getPdID();
	}

	public String getStatus()
	{
		return pd.getStatus();
	}

	public void refresh()
	{
		pd.refresh();
		// The wrapper keeps its own attribute cache, so it is cleared as well.
		attributeRefresh();
	}

	public int getAttribute( Hashtable nameSet )
	{
		return pd.getAttribute( nameSet );
	}

	public int setAttribute( Hashtable nameSet )
	{
		return pd.setAttribute( nameSet );
	}

	public int action( String name, String xmlAction )
	{
		return pd.action( name, xmlAction );
	}
}
