package com.alderia.raid;

import java.util.Hashtable;

/**
 * The subsystems of one host, keyed by subID. getAllSubsystem hands out the live table, so
 * Host.getSubsystemSet can remove vanished subsystems from it.
 */
public class SubsystemSet
{
	private Hashtable allSubsystem = new Hashtable();

	public void addSubsystem( Subsystem sub )
	{
		// A subsystem with a subID already present replaces the earlier one.
		allSubsystem.put( sub.getSubID(), sub );
	}

	public Hashtable getAllSubsystem()
	{
		return allSubsystem;
	}

	/**
	 * As PMRaid.getSetStatus over the subsystems.
	 */
	public String getStatus()
	{
		// Built from the live table, so removals by Host.getSubsystemSet show up at once.
		return PMRaid.getSetStatus( allSubsystem.elements() );
	}
}
