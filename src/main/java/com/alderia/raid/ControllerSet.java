package com.alderia.raid;

import java.util.Hashtable;

/**
 * The controllers of one subsystem, keyed by ctrlID. getAllController hands out the live table,
 * so Subsystem.getControllerSet can remove vanished controllers from it.
 */
public class ControllerSet
{
	private Hashtable allController = new Hashtable();

	public void addController( Controller ctrl )
	{
		// A second controller with the same ctrlID replaces the first, so the table holds one
		// entry per ctrlID.
		allController.put( ctrl.getCtrlID(), ctrl );
	}

	public Hashtable getAllController()
	{
		return allController;
	}

	/**
	 * As PMRaid.getSetStatus over the controllers.
	 * Controller.getStatus needs that controller's sets to be built already.
	 */
	public String getStatus()
	{
		return PMRaid.getSetStatus( allController.elements() );
	}
}
