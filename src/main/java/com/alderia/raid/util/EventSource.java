/*
 * Contract for looking up and describing events, with numeric codes for event levels and event
 * classes, each paired with a display string. EventBase implements the lookups and selects a
 * current event. The level, title, message and rescan methods all report on that selected event.
 */
package com.alderia.raid.util;

public interface EventSource
{

	/**
	 * Level codes; their display names follow in the same order.
	 */
	public static final int EVENTLEVEL_INFORMATION = 0;
	public static final int EVENTLEVEL_WARNING = 1;
	public static final int EVENTLEVEL_ERROR = 2;

	public static final String EVENTLEVEL_INFORMATION_DESC = "Information";
	public static final String EVENTLEVEL_WARNING_DESC = "Warning";
	public static final String EVENTLEVEL_ERROR_DESC = "Error";

	public static final int EVENTCLASS_DISK = 0;
	public static final int EVENTCLASS_ARRAY = 1;
	public static final int EVENTCLASS_ENCLOSE = 2;
	public static final int EVENTCLASS_BATTERY = 3;
	public static final int EVENTCLASS_PCIMEM = 4;
	public static final int EVENTCLASS_OTHER = 5;

	/**
	 * Class display names; EventBase.isDiskEvent passes the Disk name as the class key for its
	 * catalogue lookup.
	 */
	public static final String EVENTCLASS_DISK_DESC = "Disk";
	public static final String EVENTCLASS_ARRAY_DESC = "Array";
	public static final String EVENTCLASS_ENCLOSURE_DESC = "Enclosure";
	public static final String EVENTCLASS_BATTERY_DESC = "Battery";
	public static final String EVENTCLASS_PCIMEM_DESC = "PCI Memory";
	public static final String EVENTCLASS_OTHER_DESC = "Other";

	public static final int ID_OFFSET = 1;

	public void setCurrentEvent(int id);
	/**
	 * In EventBase, the long form narrows the id to int and delegates to the int form.
	 */
	public void setCurrentEvent(long id);
	public EventBase.Event getEventById(long id);
	public boolean isDiskEvent(long id);
	public String getDescription( String params, int driverErrCode, String arrayName );
	public int getLevel();
	public String getMessage();
	public String getRescan();
	public int[] getSupportedEventIDs();
	public String getTitle();
	public boolean isSupportedEvent();

}
