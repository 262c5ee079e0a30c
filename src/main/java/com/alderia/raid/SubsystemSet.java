package com.alderia.raid;

import java.util.Enumeration;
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
		allSubsystem.put( sub.getSubID(), sub );
	}

	public Hashtable getAllSubsystem()
	{
		return allSubsystem;
	}

	/**
	 * Any subsystem "0" gives "0", otherwise any "2" gives "2", otherwise "1" (also when empty).
	 */
	public String getStatus()
	{
		String status = "1";

		Enumeration subs = allSubsystem.elements();
		while ( subs.hasMoreElements() ) {
			Subsystem sub = (Subsystem)subs.nextElement();
			String subStatus = sub.getStatus();
			if ( "0".equals( subStatus ) ) {
				return "0";
			}
			if ( "2".equals( subStatus ) ) {
				status = "2";
			}
		}
		return status;
	}
}
