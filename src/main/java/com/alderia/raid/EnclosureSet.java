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
		// An enclosure with an ecID already present replaces the earlier entry.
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
	 * As PMRaid.getSetStatus over the enclosures.
	 */
	public String getStatus()
	{
		return PMRaid.getSetStatus( allEnclosure.elements() );
	}

	public void refresh()
	{
		// Members are refreshed before the set's own attributes. Those attributes come from ctrl,
		// not from the members.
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
