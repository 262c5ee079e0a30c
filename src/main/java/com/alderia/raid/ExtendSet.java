package com.alderia.raid;

import java.util.Hashtable;

/**
 * The extents of one physical drive, keyed by extID ("000", "001", ...). getAllExtent hands out
 * the live table, so PhysicalDrive.getExtendSet can remove vanished extents from it.
 */
public class ExtendSet
{
	private Hashtable allExtent = new Hashtable();

	public void addExtent( Extend ext )
	{
		// A duplicate extID replaces the earlier extent. Keys must stay zero-padded for Extend's
		// count-based lookup.
		allExtent.put( ext.getExtID(), ext );
	}

	public Hashtable getAllExtent()
	{
		return allExtent;
	}
}
