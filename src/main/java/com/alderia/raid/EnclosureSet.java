package com.alderia.raid;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The enclosures of one controller, keyed by ecID (the drives' enclosureID values). The set has
 * no native id of its own: attributes and actions go to the owning controller (ctrl, set by
 * buildUISchema).
 */
public class EnclosureSet extends PMRaid
{
	private Hashtable allEnclosure = new Hashtable();

	public void addEnclosure( Enclosure ec )
	{
		allEnclosure.put( ec.getEcID(), ec );
	}

	/**
	 * The live table: Controller.getEnclosureSet removes vanished enclosures from it.
	 */
	public Hashtable getAllEnclosure()
	{
		return allEnclosure;
	}

	/**
	 * Any enclosure "0" gives "0", otherwise any "2" gives "2", otherwise "1" (also when empty).
	 */
	public String getStatus()
	{
		String status = "1";

		Enumeration ecs = allEnclosure.elements();
		while ( ecs.hasMoreElements() ) {
			Enclosure ec = (Enclosure)ecs.nextElement();
			String ecStatus = ec.getStatus();
			if ( "0".equals( ecStatus ) ) {
				return "0";
			}
			if ( "2".equals( ecStatus ) ) {
				status = "2";
			}
		}
		return status;
	}

	public void refresh()
	{
		Enumeration ecs = allEnclosure.elements();
		while ( ecs.hasMoreElements() ) {
			Enclosure ec = (Enclosure)ecs.nextElement();
			ec.refresh();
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
