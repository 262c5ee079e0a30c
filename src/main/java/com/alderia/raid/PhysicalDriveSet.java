package com.alderia.raid;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The disks (pdType "0") of one controller, keyed by pdID. The set has no native id of its own:
 * attributes and actions go to the owning controller (ctrl, set by buildUISchema).
 */
public class PhysicalDriveSet extends PMRaid
{
	private Hashtable allPhysicalDrive = new Hashtable();

	public void addPhysicalDrive( PhysicalDrive pd )
	{
		// Keyed by pdID, so a drive added with a pdID already present replaces the earlier drive.
		allPhysicalDrive.put( pd.getPdID(), pd );
	}

	/**
	 * The live table: Controller.getPhysicalDriveSet removes vanished drives from it.
	 */
	public Hashtable getAllPhysicalDrive()
	{
		return allPhysicalDrive;
	}

	/**
	 * A drive is online only with status "1"; any other drive makes the set "0". An empty set
	 * is "1".
	 */
	public String getStatus()
	{
		Enumeration pds = allPhysicalDrive.elements();
		while ( pds.hasMoreElements() ) {
			PhysicalDrive pd = (PhysicalDrive)pds.nextElement();
			if ( !"1".equals( pd.getStatus() ) ) {
				return "0";
			}
		}
		return "1";
	}

	public void refresh()
	{
		Enumeration pds = allPhysicalDrive.elements();
		while ( pds.hasMoreElements() ) {
			PhysicalDrive pd = (PhysicalDrive)pds.nextElement();
			// Every drive is refreshed first; the set's own attributes come from the controller,
			// because getAttribute forwards to ctrl.
			pd.refresh();
		}
		attributeRefresh();
	}

	public int getAttribute( Hashtable nameSet )
	{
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
