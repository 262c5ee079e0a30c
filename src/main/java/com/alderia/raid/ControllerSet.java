package com.alderia.raid;

import java.util.Enumeration;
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
		allController.put( ctrl.getCtrlID(), ctrl );
	}

	public Hashtable getAllController()
	{
		return allController;
	}

	/**
	 * Any controller "0" gives "0", otherwise any "2" gives "2", otherwise "1" (also when empty).
	 * Controller.getStatus needs that controller's sets to be built already.
	 */
	public String getStatus()
	{
		String status = "1";

		Enumeration ctrls = allController.elements();
		while ( ctrls.hasMoreElements() ) {
			Controller ctrl = (Controller)ctrls.nextElement();
			String ctrlStatus = ctrl.getStatus();
			if ( "0".equals( ctrlStatus ) ) {
				return "0";
			}
			if ( "2".equals( ctrlStatus ) ) {
				status = "2";
			}
		}
		return status;
	}
}
