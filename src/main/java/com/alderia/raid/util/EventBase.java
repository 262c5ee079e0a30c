/*
 * Abstract base that holds an event catalogue and one selected event. Subclasses fill eventData,
 * which maps a class description to its events, in initEventData, and choose currentEvent in
 * setCurrentEvent(int). The title, message, level and rescan getters all read currentEvent, so an
 * event must be selected first or they throw a NullPointerException; isSupportedEvent reports
 * whether one is selected. Titles and messages are translated through userBean.
 */
package com.alderia.raid.util;

import com.alderia.shasta.javabean.UserBean;

import java.util.List;
import java.util.Map;

public abstract class EventBase implements EventSource {
	protected UserBean userBean;
	/**
	 * Not filled by this class; getEventById iterates it, so it must be set before any lookup.
	 */
	protected Map<String, List<Event>> eventData;
	protected Event currentEvent;
	public EventBase( UserBean userBean ) {
		this.userBean = userBean;
	}
	public abstract void initEventData();
	@Override public abstract void setCurrentEvent( int eventID );
	/**
	 * Narrows by cast, so values beyond the int range wrap; for example, 4294967297L becomes 1.
	 */
	@Override public void setCurrentEvent( long eventID ) {
		setCurrentEvent( (int)eventID );
	}
	/**
	 * The catalogue entry of eventID in any class, or null; currentEvent stays as it is.
	 */
	@Override public Event getEventById( long eventID ) {
		// Searches every class in map iteration order and returns the first event whose ID
		// matches.
		for ( List<Event> evtList : eventData.values() ) {
			for ( Event evt : evtList ) {
				if ( evt.getID() == eventID )
					return evt;
			}
		}
		return null;
	}
	/**
	 * Only the Disk class is searched, through the subclass's getEventByClassAndID.
	 */
	@Override public boolean isDiskEvent( long eventID ) {
		return getEventByClassAndID( EVENTCLASS_DISK_DESC, (int)eventID ) != null;
	}
	public abstract Event getEventByClassAndID( String eventClass, int eventID );
	@Override public abstract String getDescription( String params, int driverErrCode, String arrayName );
	@Override public String getMessage() {
		return userBean.getMessage( currentEvent.getMessage() );
	}
	@Override public String getRescan() {
		return currentEvent.getRescan();
	}
	/**
	 * Returns null here; subclasses may override it.
	 */
	@Override public int[] getSupportedEventIDs() {
		return null;
	}
	@Override public String getTitle() {
		return userBean.getMessage( currentEvent.getTitle() );
	}
	@Override public int getLevel() {
		return currentEvent.getLevel();
	}
	@Override public boolean isSupportedEvent() {
		if ( currentEvent != null )
			return true;
		else
			return false;
	}
	/**
	 * Parses decimal and returns unpadded lowercase hex, for example "255" becomes "ff" and "-1"
	 * becomes "ffffffff"; input that is not a number throws NumberFormatException.
	 */
	public final String toHexInt(String value) {
		int number = Integer.parseInt( value );
		return Integer.toHexString( number );
	}
	/**
	 * An inner (non-static) class, so each Event is created through an enclosing EventBase
	 * instance.
	 */
	public class Event {
		private int id;
		private int level;
		private String title;
		private String message;
		private String rescan;
		public int getID() { return id; }
		public int getLevel() { return level; }
		public String getTitle() { return title; }
		public String getMessage() { return message; }
		public String getRescan() { return rescan; }
		public Event( int id, int level, String title, String message, String rescan ) {
			this.id = id;
			this.level = level;
			this.title = title;
			this.message = message;
			this.rescan = rescan;
		}
		/**
		 * The id string is parsed as hex and the level as decimal; for example, ("1A", "2", ...)
		 * gives id 26 and level 2.
		 */
		public Event( String id, String level, String title, String message, String rescan ) {
			this.id = Integer.parseInt(id, 16);
			this.level = Integer.parseInt(level);
			this.title = title;
			this.message = message;
			this.rescan = rescan;
		}
	}
}
