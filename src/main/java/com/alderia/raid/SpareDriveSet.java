package com.alderia.raid;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The spare extents (status "2" dedicated, "3" global) of one controller, keyed "pdID*extID",
 * the key the spare list check boxes carry. The set has no native id of its own: attributes and
 * actions go to the owning controller (ctrl, set by buildUISchema).
 */
public class SpareDriveSet extends PMRaid
{
	private Hashtable allExtent = new Hashtable();

	public void addExtent( Extend ext )
	{
		// For example, pdID "3" with extID "1" gives the key "3*1". A second extent with the same
		// pair replaces the first.
		allExtent.put( ext.getPdID() + "*" + ext.getExtID(), ext );
	}

	/**
	 * The live table: Controller.getSpareDriveSet clears it before collecting the spares again.
	 */
	public Hashtable getAllExtent()
	{
		return allExtent;
	}

	/**
	 * Taken from the extents' functionalStatus, since their status only tells the kind of spare:
	 * any "0" gives "0", otherwise any "2" gives "2", otherwise "1" (also when empty).
	 */
	public String getStatus()
	{
		String status = "1";

		Enumeration exts = allExtent.elements();
		while ( exts.hasMoreElements() ) {
			Extend ext = (Extend)exts.nextElement();
			String extStatus = ext.getFunctionalStatus();
			if ( "0".equals( extStatus ) ) {
				// A failed spare decides the result at once; no later "2" can lift it.
				return "0";
			}
			if ( "2".equals( extStatus ) ) {
				// The loop keeps going after a "2", so a later "0" still overrides it.
				status = "2";
			}
		}
		return status;
	}

	public void refresh()
	{
		Enumeration exts = allExtent.elements();
		while ( exts.hasMoreElements() ) {
			Extend ext = (Extend)exts.nextElement();
			ext.refresh();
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
