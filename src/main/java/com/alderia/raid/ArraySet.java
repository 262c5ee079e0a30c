package com.alderia.raid;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The disk arrays (keyed by daID) and logical drives (keyed by ldID) of one controller. The set
 * has no native id of its own: attributes and actions go to the owning controller (ctrl, set by
 * buildUISchema).
 */
public class ArraySet extends PMRaid
{
	private Hashtable allDiskArray = new Hashtable();

	private Hashtable allLogicalDrive = new Hashtable();

	public void addDiskArray( DiskArray da )
	{
		// Hashtable keys must be non-null, so a null daID throws. A second array with the same
		// daID replaces the first.
		allDiskArray.put( da.getDaID(), da );
	}

	public void addLogicalDrive( LogicalDrive ld )
	{
		allLogicalDrive.put( ld.getLdID(), ld );
	}

	/**
	 * The live table: Controller.getArraySet removes vanished arrays from it.
	 */
	public Hashtable getAllDiskArray()
	{
		return allDiskArray;
	}

	/**
	 * The live table: Controller.getArraySet removes vanished logical drives from it.
	 */
	public Hashtable getAllLogicalDrive()
	{
		return allLogicalDrive;
	}

	/**
	 * Any logical drive offline ("0") gives "0", otherwise any degraded ("2") or partial ("3")
	 * gives "2", otherwise "1" (also when empty).
	 */
	public String getStatus()
	{
		String status = "1";

		// Stops at the first offline drive. Otherwise it keeps scanning, so a later degraded or
		// partial drive still lowers the result to "2".
		Enumeration lds = allLogicalDrive.elements();
		while ( lds.hasMoreElements() ) {
			LogicalDrive ld = (LogicalDrive)lds.nextElement();
			String ldStatus = ld.getStatus();
			if ( "0".equals( ldStatus ) ) {
				return "0";
			}
			if ( "2".equals( ldStatus ) || "3".equals( ldStatus ) ) {
				status = "2";
			}
		}
		return status;
	}

	public void refresh()
	{
		Enumeration das = allDiskArray.elements();
		while ( das.hasMoreElements() ) {
			DiskArray da = (DiskArray)das.nextElement();
			da.refresh();
		}
		Enumeration lds = allLogicalDrive.elements();
		while ( lds.hasMoreElements() ) {
			LogicalDrive ld = (LogicalDrive)lds.nextElement();
			ld.refresh();
		}
		// The set's own attributes reload last, after every array and logical drive.
		attributeRefresh();
	}

	public int getAttribute( Hashtable nameSet )
	{
		// Reads, writes and actions on the set are all forwarded, so ctrl must be set before any
		// of them is called.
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
