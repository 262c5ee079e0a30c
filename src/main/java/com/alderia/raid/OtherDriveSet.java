package com.alderia.raid;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The non-disk devices of one controller, keyed by odID. The set has no native id of its own:
 * attributes and actions go to the owning controller (ctrl, set by buildUISchema).
 */
public class OtherDriveSet extends PMRaid
{
	private Hashtable allOtherDrive = new Hashtable();

	public void addOtherDrive( OtherDrive od )
	{
		// A drive whose odID is already present replaces the earlier one.
		allOtherDrive.put( od.getOdID(), od );
	}

	public Hashtable getAllOtherDrive()
	{
		return allOtherDrive;
	}

	/**
	 * Same rule as PhysicalDriveSet: any device not "1" makes the set "0"; empty is "1".
	 */
	public String getStatus()
	{
		Enumeration ods = allOtherDrive.elements();
		while ( ods.hasMoreElements() ) {
			OtherDrive od = (OtherDrive)ods.nextElement();
			if ( !"1".equals( od.getStatus() ) ) {
				return "0";
			}
		}
		return "1";
	}

	public void refresh()
	{
		Enumeration ods = allOtherDrive.elements();
		while ( ods.hasMoreElements() ) {
			OtherDrive od = (OtherDrive)ods.nextElement();
			od.refresh();
		}
		// Each drive cleared its own cache in its refresh above; this clears only the set's cache.
		attributeRefresh();
	}

	public int getAttribute( Hashtable nameSet )
	{
		// ctrl stays null until buildUISchema has run, so these calls need that first.
		return ctrl.getAttribute( nameSet );
	}

	public int setAttribute( Hashtable nameSet )
	{
		return ctrl.setAttribute( nameSet );
	}

	public int action( String name, String xmlAction )
	{
		return ctrl.action( name, xmlAction );
	}
}
