/*
 * Keeps a per-instance catalogue of controller events and turns a raw parameter string into a
 * readable sentence for one selected event. Each catalogue entry holds a numeric ID, a value of 0,
 * 1 or 2, a display name, an optional hint and a comma-separated string. The constructor fills the
 * catalogue. setCurrentEvent then scans the six category lists in a fixed order and stores the
 * first matching Event in the inherited currentEvent field. getDescription switches on that stored
 * event's ID to decide which comma-separated fields to read, then fills a template from
 * userBean.getMessage through MessageFormat, so calls must run constructor, setCurrentEvent,
 * getDescription.
 */
package com.alderia.raid.util;

import com.alderia.shasta.javabean.UserBean;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Catalogue of controller event IDs grouped by category, with a text builder for each ID's
 * parameter string. The category keys are built in initEventData and looked up again by the same
 * EVENTCLASS_*_DESC constants in setCurrentEvent.
 */
public class NapaEvent extends EventBase
{
    /**
     * Hands the UserBean to EventBase; getDescription later reads every message template through
     * the inherited userBean field.
     */
    public NapaEvent(UserBean ub)
    {
        super(ub);
        // The catalogue is built only after super(ub) returns, so anything EventBase's constructor
        // does runs before eventData is assigned here.
        initEventData();
    }
    
    /**
     * Rebuilds the whole catalogue. eventData is replaced by a new map, so a second call discards
     * the earlier lists instead of appending duplicate entries to them.
     */
    public void initEventData()
    {
        // The map is keyed by the six EVENTCLASS_*_DESC constants and holds one list per key;
        // nothing else is stored in it here.
        eventData = new HashMap<>();
        // One list per category. List order matters because getEventByClassAndID returns the first
        // entry whose ID matches.
        List<Event> listDisk = new ArrayList<>();
        List<Event> listArray = new ArrayList<>();
        List<Event> listEnclosure = new ArrayList<>();
        List<Event> listBattery = new ArrayList<>();
        List<Event> listPciMem = new ArrayList<>();
        List<Event> listOther = new ArrayList<>();
        
        // The lists are registered before they are filled. The map holds references to the same
        // list objects, so the adds below are visible through eventData. These keys must be the
        // same constants setCurrentEvent passes, because a key missing from the map makes
        // getEventByClassAndID fail on a null list.
        eventData.put(EVENTCLASS_DISK_DESC, listDisk);
        eventData.put(EVENTCLASS_ARRAY_DESC, listArray);
        eventData.put(EVENTCLASS_ENCLOSURE_DESC, listEnclosure);
        eventData.put(EVENTCLASS_BATTERY_DESC, listBattery);
        eventData.put(EVENTCLASS_PCIMEM_DESC, listPciMem);
        eventData.put(EVENTCLASS_OTHER_DESC, listOther);
        
        // Constructor arguments are, in order: the ID compared by getEventByClassAndID, a value of
        // 0, 1 or 2 (entries are mostly grouped by it), the display name, an optional hint and a
        // comma-separated string. getDescription reads only the ID, so 0x000D000A here selects the
        // "Disk {0} plugged in" branch regardless of the other arguments.
        listDisk.add(new Event(0x000D000A, 0, "Disk Plugged In", null, "tree,pdSet-0,ldSet-0,ld-0,ecSet-0,ec-0"));
        listDisk.add(new Event(0x000D000F, 0, "Disk BSL Update", null, null));
        listDisk.add(new Event(0x000D0015, 0, "Disk BSL Cleared", null, null));
        listDisk.add(new Event(0x000D0017, 0, "Disk BSL Accessed", null, null));
        listDisk.add(new Event(0x000D0016, 0, "Disk Error Fixed", null, null));
        listDisk.add(new Event(0x000B0008, 0, "Disk Patrol Progress", null, "pd-2"));
        listDisk.add(new Event(0x000B0000, 0, "Disk Media Patrol Started", null, "tree,pdSet-0,pd-0,pd-2,ec-0"));
        listDisk.add(new Event(0x000B0001, 0, "Disk Media Patrol Completed", null, "tree,pdSet-0,pd-0,pd-2,ec-0"));
        listDisk.add(new Event(0x000B0002, 0, "Disk Media Patrol Paused", null, "pd-2"));
        listDisk.add(new Event(0x000B0003, 0, "Disk Media Patrol Resumed", null, "pd-2"));
        listDisk.add(new Event(0x000B0004, 0, "Disk Media Patrol Aborted", null, "tree,pdSet-0,pd-0,pd-2,ec-0"));
        // Disk entries move from value 0 to value 1 here and to value 2 at Disk Setdown. The list
        // follows that value rather than ID order, which does not affect lookups since each ID
        // appears once in this list.
        listDisk.add(new Event(0x000D000B, 1, "Disk Unplugged", null, "tree,pdSet-0,ldSet-0,ld-0,ecSet-0,ec-0"));
        listDisk.add(new Event(0x000D0011, 1, "Disk Timeout", null, null));
        listDisk.add(new Event(0x000D000D, 1, "Task Error", null, null));
        listDisk.add(new Event(0x000B0006, 1, "Disk Media Patrol Aborted with Error", null, "pd-2"));
        listDisk.add(new Event(0x000D0010, 1, "Bad Block Remapped", null, null));
        listDisk.add(new Event(0x000D0018, 1, "Disk Warning", null, null));
        listDisk.add(new Event(0x000D0001, 2, "Disk Setdown", null, "tree,pdSet-0,ldSet-0,ld-0,ecSet-0,ec-0"));
        listDisk.add(new Event(0x000D0014, 2, "Disk MDD Error", null, null));
        // Listed under disk although its ID's upper half differs from the other disk IDs. Category
        // membership is decided only by which list an entry is added to, not by the ID's bits.
        listDisk.add(new Event(0x00100000, 2, "Disk S.M.A.R.T. Error", null, "pd-0"));
        
        // Array-level events. Their descriptions use the logical drive name taken from the text
        // before the ';' in the parameter string.
        listArray.add(new Event(0x00090002, 0, "Array Online", null, "tree,pdSet-0,pd-0,daSet-0,ld-0,ec-0"));
        // Created, Deleted and Migration Completed are the only entries here with a non-null
        // fourth argument, and all three use the same reboot hint.
        listArray.add(new Event(0x00090000, 0, "Array Created", "Maybe you need to reboot your computer.", "tree,pdSet-0,pd-0,daSet-0,ec-0"));
        listArray.add(new Event(0x00090001, 0, "Array Deleted", "Maybe you need to reboot your computer.", "tree,pdSet-0,pd-0,daSet-0,ec-0"));
        listArray.add(new Event(0x00090006, 0, "Array Cache Mode Changed", null, "ld-1"));
        listArray.add(new Event(0x00090007, 0, "Array Auto Cache Mode Change", null, "ld-1"));
        
        // Each background task here shares an ID upper half, for example 0x0012 for
        // synchronization, and the entries differ in the low word. For every task, the fifth
        // argument of Paused and Resumed is shorter than that of Started, Completed and Aborted.
        listArray.add(new Event(0x00120000, 0, "Synchronization Started", null, "tree,pdSet-0,pd-0,daSet-0,ld-0,ld-4,ec-0"));
        listArray.add(new Event(0x00120001, 0, "Synchronization Completed", null, "tree,pdSet-0,pd-0,daSet-0,ld-0,ld-4,ec-0"));
        listArray.add(new Event(0x00120002, 0, "Synchronization Paused", null, "tree,ld-4"));
        listArray.add(new Event(0x00120003, 0, "Synchronization Resumed", null, "tree,ld-4"));
        listArray.add(new Event(0x00120004, 0, "Synchronization Aborted", null, "tree,pdSet-0,pd-0,daSet-0,ld-0,ld-4,ec-0"));
        listArray.add(new Event(0x00120007, 0, "Synchronization Progress", null, "ld-0,ld-4"));
        listArray.add(new Event(0x00120009, 0, "Synchronization Inconsistency Fixed", null, "ld-4"));
        
        listArray.add(new Event(0x00030000, 0, "Redundancy Check Started", null, "tree,pdSet-0,pd-0,daSet-0,ld-0,ld-4,ec-0"));
        listArray.add(new Event(0x00030001, 0, "Redundancy Check Completed", null, "tree,pdSet-0,pd-0,daSet-0,ld-0,ld-4,ec-0"));
        listArray.add(new Event(0x00030002, 0, "Redundancy Check Paused", null, "tree,ld-4"));
        listArray.add(new Event(0x00030003, 0, "Redundancy Check Resumed", null, "tree,ld-4"));
        listArray.add(new Event(0x00030004, 0, "Redundancy Check Aborted", null, "tree,pdSet-0,pd-0,daSet-0,ld-0,ld-4,ec-0"));
        listArray.add(new Event(0x00030009, 0, "Redundancy Check Progress", null, "ld-0,ld-4"));
        
        listArray.add(new Event(0x000F0000, 0, "Rebuild Started", null, "tree,pdSet-0,pd-0,daSet-0,ld-0,ld-3,ec-0"));
        listArray.add(new Event(0x000F0001, 0, "Rebuild Completed", null, "tree,pdSet-0,pd-0,daSet-0,ld-0,ld-3,ec-0"));
        listArray.add(new Event(0x000F0002, 0, "Rebuild Paused", null, "tree,ld-3"));
        listArray.add(new Event(0x000F0003, 0, "Rebuild Resumed", null, "tree,ld-3"));
        listArray.add(new Event(0x000F0004, 0, "Rebuild Aborted", null, "tree,pdSet-0,pd-0,daSet-0,ld-0,ld-3,ec-0"));
        listArray.add(new Event(0x000F000B, 0, "Rebuild Restarted", null, "tree,pdSet-0,pd-0,daSet-0,ld-0,ld-3,ec-0"));
        listArray.add(new Event(0x000F000A, 0, "Rebuild Progress", null, "ld-0,ld-3"));
        
        listArray.add(new Event(0x0008000E, 0, "Foreground Initialization Progress", null, "ld-0,ld-5"));
        listArray.add(new Event(0x00080000, 0, "Foreground Initialization Started", null, "tree,pdSet-0,pd-0,daSet-0,ld-0,ld-5,ec-0"));
        listArray.add(new Event(0x00080001, 0, "Foreground Initialization Completed", null, "tree,pdSet-0,pd-0,daSet-0,ld-0,ld-5,ec-0"));
        listArray.add(new Event(0x00080002, 0, "Foreground Initialization Paused", null, "tree,ld-5"));
        listArray.add(new Event(0x00080003, 0, "Foreground Initialization Resumed", null, "tree,ld-5"));
        listArray.add(new Event(0x00080004, 0, "Foreground Initialization Aborted", null, "tree,pdSet-0,pd-0,daSet-0,ld-0,ld-5,ec-0"));
        listArray.add(new Event(0x0008000F, 0, "Background Initialization Progress", null, "ld-0,ld-5"));
        listArray.add(new Event(0x00080007, 0, "Background Initialization Started", null, "tree,pdSet-0,pd-0,daSet-0,ld-0,ld-5,ec-0"));
        listArray.add(new Event(0x00080008, 0, "Background Initialization Completed", null, "tree,pdSet-0,pd-0,daSet-0,ld-0,ld-5,ec-0"));
        listArray.add(new Event(0x00080009, 0, "Background Initialization Paused", null, "tree,ld-5"));
        listArray.add(new Event(0x0008000A, 0, "Background Initialization Resumed", null, "tree,ld-5"));
        listArray.add(new Event(0x0008000B, 0, "Background Initialization Aborted", null, "tree,pdSet-0,pd-0,daSet-0,ld-0,ld-5,ec-0"));
        
        listArray.add(new Event(0x000C0000, 0, "Migration Started", null, "tree,pdSet-0,pd-0,daSet-0,ld-0,ld-2,ec-0"));
        listArray.add(new Event(0x000C0001, 0, "Migration Completed", "Maybe you need to reboot your computer.", "tree,pdSet-0,pd-0,daSet-0,ld-0,ld-2,ec-0"));
        listArray.add(new Event(0x000C0002, 0, "Migration Paused", null, "tree,ld-2"));
        listArray.add(new Event(0x000C0003, 0, "Migration Resumed", null, "tree,ld-2"));
        listArray.add(new Event(0x000C0004, 0, "Migration Aborted", null, "tree,pdSet-0,pd-0,daSet-0,ld-0,ld-2,ec-0"));
        listArray.add(new Event(0x000C0008, 0, "Migration Progress", null, "ld-0,ld-2"));
        
        // Value 1 array entries start here. Synchronization Requested and Redundancy Check
        // Rejected take only the drive name in getDescription.
        listArray.add(new Event(0x00090004, 1, "Array Critical", null, "tree,pdSet-0,pd-0,daSet-0,ec-0"));
        listArray.add(new Event(0x0009000D, 1, "Array Degrade", null, "tree,pdSet-0,pd-0,daSet-0,ec-0"));
        listArray.add(new Event(0x00120008, 1, "Synchronization Requested", null, "ld-0,ld-4"));
        listArray.add(new Event(0x0003000A, 1, "Redundancy Check Rejected", null, "ld-4"));
        
        // Value 2 array entries. Most "with Error" variants read progress from field 4 in
        // getDescription. Rebuild on stream reads fields 1 and 2 instead, and Inconsistency Found
        // reads fields 1 and 2 as LBA parts.
        listArray.add(new Event(0x00090003, 2, "Array Offline", null, "tree,pdSet-0,pd-0,daSet-0,ec-0"));
        listArray.add(new Event(0x00120005, 2, "Synchronization Aborted with Error", null, "tree,ld-4"));
        listArray.add(new Event(0x00030006, 2, "Redundancy Check Aborted with Error", null, "tree,ld-4"));
        listArray.add(new Event(0x0003000B, 2, "Redundancy Check Inconsistency Found", null, null));
        listArray.add(new Event(0x000F0007, 2, "Rebuild Aborted with Error", null, "tree,ld-3"));
        listArray.add(new Event(0x000F000C, 2, "Rebuild Error Aborte on Stream", null, "tree,ld-3"));
        listArray.add(new Event(0x00080006, 2, "Foreground Initialization Aborted with Error", null, "tree,ld-5"));
        listArray.add(new Event(0x0008000D, 2, "Background Initialization Aborted with Error", null, "tree,ld-5"));
        listArray.add(new Event(0x000C0006, 2, "Migration Aborted with Error", null, "tree,ld-2"));
        
        // Enclosure events. For all five, getDescription reads the enclosure index from field 1
        // and the measured value from field 4.
        listEnclosure.add(new Event(0x001B0001, 1, "Fan Error", null, "tree,ecSet-0,ec-0"));
        listEnclosure.add(new Event(0x001B0002, 1, "Voltage3.3 Out Of Range", null, "tree,ecSet-0,ec-0"));
        listEnclosure.add(new Event(0x001B0003, 1, "Voltage5 Out Of Range", null, "tree,ecSet-0,ec-0"));
        listEnclosure.add(new Event(0x001B0004, 1, "Voltage12 Out Of Range", null, "tree,ecSet-0,ec-0"));
        listEnclosure.add(new Event(0x001B0005, 1, "Temperature Above Threshold", null, "tree,ecSet-0,ec-0"));
        
        // Battery entries, each mapped to a fixed sentence in getDescription with no fields read.
        // "Not Detected" carries 0 although it is listed after the value 1 entries.
        listBattery.add(new Event(0x00010011, 0, "Becomes Normal", null, "tree,ba-0"));  
        listBattery.add(new Event(0x00010012, 1, "Temperature Out Of Range", null, "tree,ba-0"));
        listBattery.add(new Event(0x00010013, 1, "Temperature Unstable", null, "tree,ba-0"));
        listBattery.add(new Event(0x00010014, 1, "voltage Out Of Range", null, "tree,ba-0"));
        listBattery.add(new Event(0x00010015, 1, "voltage Unstable", null, "tree,ba-0"));
        listBattery.add(new Event(0x00010016, 1, "Communication Error", null, "tree,ba-0"));
        listBattery.add(new Event(0x00010007, 1, "Not Functioning", null, "tree,ba-0"));
        listBattery.add(new Event(0x00010017, 0, "Not Detected", null, "tree,ba-0"));
        
        // PCI and memory entries also map to fixed sentences without reading any parameter field.
        listPciMem.add(new Event(0x001C0001, 1, "PCI Parity Error", null, null));   
        listPciMem.add(new Event(0x001C0003, 1, "Memory Single Bit Error", null, null));
        listPciMem.add(new Event(0x001C0002, 2, "PCI System Error", null, null));     
        listPciMem.add(new Event(0x001C0004, 2, "Memory Multi Bit Error", null, null));
        
        // Only eventID -1 matches this entry. Any other ID absent from every list leaves
        // setCurrentEvent with a null currentEvent, while -1 reaches the default "Unknown Event"
        // branch of getDescription.
        listOther.add(new Event(-1, 2, "Unknown", null, null));

    }
    
    /**
     * Tries the categories in the order disk, array, enclosure, battery, PCI/memory, other, and
     * stops at the first list that contains the ID. If an ID were added to two lists, the earlier
     * category would win. Each call overwrites currentEvent, and when no list matches, the final
     * assignment leaves it null.
     */
    @Override
    public void setCurrentEvent(int eventID)
    {
        // Each lookup result is written straight into currentEvent, so a miss here sets it to null
        // until a later category matches.
        currentEvent = getEventByClassAndID(EVENTCLASS_DISK_DESC, eventID);
        
        if (null != currentEvent) return;
        
        // Reached only when the disk list had no entry with this ID.
        currentEvent = getEventByClassAndID(EVENTCLASS_ARRAY_DESC, eventID);
        
        if (null != currentEvent) return;
        
        currentEvent = getEventByClassAndID(EVENTCLASS_ENCLOSURE_DESC, eventID);
        
        if (null != currentEvent) return;
        
        currentEvent = getEventByClassAndID(EVENTCLASS_BATTERY_DESC, eventID);
        
        if (null != currentEvent) return;
        
        currentEvent = getEventByClassAndID(EVENTCLASS_PCIMEM_DESC, eventID);
        
        if (null != currentEvent) return;
        
        // Last fallback. The other list holds just the -1 entry, so for an unlisted ID such as
        // 0x00FF0000 this assigns null.
        currentEvent = getEventByClassAndID(EVENTCLASS_OTHER_DESC, eventID);
        
        if (null != currentEvent) return;
        
    }
    
    /**
     * Scans one category's list linearly, comparing IDs with ==, and returns the first match or
     * null. eventClass must be one of the six keys put in initEventData. For
     * EVENTCLASS_BATTERY_DESC and 0x00010007, the scan passes six entries and returns the seventh,
     * "Not Functioning".
     */
    @Override
    public Event getEventByClassAndID(String eventClass, int eventID)
    {
        // An unknown eventClass makes HashMap.get return null, and the iterator call on the next
        // line then throws NullPointerException.
        List<Event> evtList = eventData.get(eventClass);
        Iterator<Event> evtIt = evtList.iterator();
        
        while (evtIt.hasNext())
        {
            Event evt = evtIt.next();
            // Exact int comparison, so -1 matches only the Unknown entry and no range or mask
            // matching takes place.
            if (eventID == evt.getID()) return evt;
        }
        // null tells setCurrentEvent to go on to the next category.
        return null;
    }
    
    /**
     * Expects params shaped as "name;f0,f1,...". The text before the first ';' becomes arrayName,
     * replacing the value passed in. The rest is split on commas into zero-based fields, which
     * each case reads by index. This must run after setCurrentEvent has stored a non-null event.
     */
    @Override
    public String getDescription(String params, int driverErrCode, String arrayName)
    {
        // If params contains no ';', idx is -1 and substring(0, -1) throws
        // StringIndexOutOfBoundsException. Even battery and PCI events, which read no fields,
        // therefore need the separator. A null params throws NullPointerException here.
        int idx = params.indexOf(';');
        // For "LD 1;3,0,45" the name becomes "LD 1" and params becomes "3,0,45". A name containing
        // ';' would be cut at its first ';'.
        arrayName = params.substring(0, idx);
        params = params.substring(idx + 1);
        
        // String.split drops trailing empty strings, so "3,0,," yields only two fields. Any case
        // that indexes past the end of the array throws ArrayIndexOutOfBoundsException. With
        // "3,0,45", allParams is ["3","0","45"].
        String[] allParams = params.split(",");
        // Throws NullPointerException if setCurrentEvent found no matching entry.
        int evtID = currentEvent.getID();
        // Shared locals with empty defaults. Every case assigns the ones it formats before using
        // them.
        String diskID = "", lbaHigh = "", lbaLow = "";
        String command = "", count = "";
        // Field positions differ per event. Progress is field 2 for the logical drive "Progress"
        // events and for patrol pause and abort, field 1 for disk patrol progress, and field 4 for
        // most logical drive pause and abort events. Every case returns except Array Online and
        // the cache-mode cases whose value matched no check; those reach the message after the
        // switch.
        switch (evtID)
        {
            // Disk numbers are shown one higher than the raw field, so "0" prints as disk 1 and
            // "3" as disk 4. Integer.parseInt throws NumberFormatException on a non-numeric field.
            // Progress is inserted as the raw text of field 2.
            case 0x000B0006: // Disk Media Patrol Aborted with Error
                diskID = String.valueOf(Integer.parseInt(allParams[0]) + 1);
                String progress = allParams[2];
                // All arguments are Strings, so MessageFormat inserts them verbatim. An int
                // argument would instead be locale-formatted, for example 1000 as "1,000" in
                // English locales.
                return MessageFormat.format(userBean.getMessage("Media patrol on disk {0} aborted at {1}% because of error"),
                        diskID, progress);
            case 0x000B0000: // Disk Media Patrol Started
                diskID = String.valueOf(Integer.parseInt(allParams[0]) + 1);
                return MessageFormat.format(userBean.getMessage("Media patrol on disk {0} started"),
                        diskID);
            case 0x000B0001: // Disk Media Patrol Completed
                diskID = String.valueOf(Integer.parseInt(allParams[0]) + 1);
                return MessageFormat.format(userBean.getMessage("Media patrol on disk {0} completed"),
                        diskID);
            case 0x000B0002: // Disk Media Patrol Paused
                diskID = String.valueOf(Integer.parseInt(allParams[0]) + 1);
                progress = allParams[2];
                return MessageFormat.format(userBean.getMessage("Media patrol on disk {0} paused at {1}%"),
                        diskID, progress);
            case 0x000B0003: // Disk Media Patrol Resumed
                diskID = String.valueOf(Integer.parseInt(allParams[0]) + 1);
                return MessageFormat.format(userBean.getMessage("Media patrol on disk {0} resumed"),
                        diskID);  
            case 0x000B0004: // Disk Media Patrol Aborted
                diskID = String.valueOf(Integer.parseInt(allParams[0]) + 1);
                progress = allParams[2];
                return MessageFormat.format(userBean.getMessage("Media patrol on disk {0} aborted at {1}%"),
                        diskID, progress);  
            case 0x000B0008: // Disk Patrol Progress
                diskID = String.valueOf(Integer.parseInt(allParams[0]) + 1);
                // Unlike the paused and aborted patrol events, progress comes from field 1 here.
                progress = allParams[1];
                return MessageFormat.format(userBean.getMessage("Media patrol on disk {0} {1}%"),
                        diskID, progress);
            // Field 1 is the command, field 2 the low LBA part, field 3 the high part and field 4
            // the length, each passed through toHexInt. The high part {2} and low part {3} follow
            // "0x" directly and are concatenated: if toHexInt returned "1" and "2000", the text
            // would read 0x12000.
            case 0x000D0011: // Disk Timeout
                diskID = String.valueOf(Integer.parseInt(allParams[0]) + 1);
                command = toHexInt(allParams[1]);
                lbaHigh = toHexInt(allParams[3]);
                lbaLow = toHexInt(allParams[2]);
                count = toHexInt(allParams[4]);
                // The template lists {1} before {0}. MessageFormat places arguments by index, so
                // diskID still fills {0} although it appears later in the sentence.
                return MessageFormat.format(userBean.getMessage("Task {1} timeout on disk {0} at LBA 0x{2}{3} (Length 0x{4})"),
                            diskID, command, lbaHigh, lbaLow, count);
            case 0x000D000D: // Task Error
                diskID = String.valueOf(Integer.parseInt(allParams[0]) + 1);
                command = toHexInt(allParams[1]);
                lbaHigh = toHexInt(allParams[3]);
                lbaLow = toHexInt(allParams[2]);
                count = toHexInt(allParams[4]);
                // Field 5 carries two values. The low eight bits become the status and the bits
                // above them the error register, each printed as hex without 0x. For field 5 =
                // "1105", status is 1105 & 255 = 81 → "51", and the error register is 1105 >> 8 =
                // 4 → "4".
                String status = Integer.toHexString(Integer.parseInt(allParams[5]) & 255);
                String errorRegister = Integer.toHexString(Integer.parseInt(allParams[5]) >> 8);
                return MessageFormat.format(userBean.getMessage("Task {1} disk error on disk {0} at LBA 0x{2}{3} (Length 0x{4}) with status {5}; Error register: {6}"),
                            diskID, command, lbaHigh, lbaLow, count, status, errorRegister);             
            // Field 1 is inserted as given, without parsing or hex conversion.
            case 0x000D0018: // Disk Warning
                diskID = String.valueOf(Integer.parseInt(allParams[0]) + 1);
                String tmp = allParams[1];
                
                return MessageFormat.format(userBean.getMessage("Warning: {1} disk error logged on disk {0}"),
                        diskID, tmp);
            case 0x000D0001: // Disk Setdown
                diskID = String.valueOf(Integer.parseInt(allParams[0]) + 1);
                return MessageFormat.format(userBean.getMessage("Disk {0} was set down"),
                        diskID);  
            case 0x000D000A: // Disk Plugged In
                diskID = String.valueOf(Integer.parseInt(allParams[0]) + 1);
                return MessageFormat.format(userBean.getMessage("Disk {0} plugged in"),
                        diskID);
            case 0x000D000B: // Disk Unplugged
                diskID = String.valueOf(Integer.parseInt(allParams[0]) + 1);
                return MessageFormat.format(userBean.getMessage("Disk {0} unplugged"),
                        diskID);
            // For the BSL and error-fixed events, the LBA low part is field 1 and the high part
            // field 2. That is one position lower than in Disk Timeout and Task Error, which use
            // fields 2 and 3.
            case 0x000D000F: // Disk BSL Update
                diskID = String.valueOf(Integer.parseInt(allParams[0]) + 1);
                lbaHigh = toHexInt(allParams[2]);
                lbaLow = toHexInt(allParams[1]);
                
                return MessageFormat.format(userBean.getMessage("BSL update on disk {0} at LBA 0x{1}{2}"),
                        diskID, lbaHigh, lbaLow);   
            case 0x000D0015: // Disk BSL Cleared
                
                diskID = String.valueOf(Integer.parseInt(allParams[0]) + 1);
                lbaHigh = toHexInt(allParams[2]);
                lbaLow = toHexInt(allParams[1]);
                
                return MessageFormat.format(userBean.getMessage("BSL log disk {0} at LBA 0x{1}{2} cleared"),
                        diskID, lbaHigh, lbaLow);   
            case 0x000D0016: // Disk Error Fixed
                
                diskID = String.valueOf(Integer.parseInt(allParams[0]) + 1);
                lbaHigh = toHexInt(allParams[2]);
                lbaLow = toHexInt(allParams[1]);
                
                return MessageFormat.format(userBean.getMessage("Disk error at LBA 0x{1}{2} on disk {0} fixed"),
                        diskID, lbaHigh, lbaLow);   
            case 0x000D0017: // Disk BSL Accessed
                
                diskID = String.valueOf(Integer.parseInt(allParams[0]) + 1);
                lbaHigh = toHexInt(allParams[2]);
                lbaLow = toHexInt(allParams[1]);
                
                return MessageFormat.format(userBean.getMessage("BSL accessed on disk {0} at LBA 0x{1}{2}"),
                        diskID, lbaHigh, lbaLow);           
            // Same field layout and same message template as Task Error, so both IDs produce
            // identical text from identical fields.
            case 0x000D0014: // Disk MDD Error
                diskID = String.valueOf(Integer.parseInt(allParams[0]) + 1);
                command = toHexInt(allParams[1]);
                lbaHigh = toHexInt(allParams[3]);
                lbaLow = toHexInt(allParams[2]);
                count = toHexInt(allParams[4]);
                status = Integer.toHexString(Integer.parseInt(allParams[5]) & 255);
                errorRegister = Integer.toHexString(Integer.parseInt(allParams[5]) >> 8);
                return MessageFormat.format(userBean.getMessage("Task {1} disk error on disk {0} at LBA 0x{2}{3} (Length 0x{4}) with status {5}; Error register: {6}"),
                            diskID, command, lbaHigh, lbaLow, count, status, errorRegister); 
            // No disk number is read. Fields 0 and 1 are the original LBA low and high parts,
            // fields 2 and 3 the new ones, and field 4 the length, shown in parentheses without a
            // 0x prefix.
            case 0x000D0010: // Bad Block Remapped
                lbaHigh = toHexInt(allParams[1]);
                lbaLow = toHexInt(allParams[0]);
                String reLbaHigh = "", reLlbaLow = "";
                count = toHexInt(allParams[4]);
                reLbaHigh = toHexInt(allParams[3]);
                reLlbaLow = toHexInt(allParams[2]);
                return MessageFormat.format(userBean.getMessage("Bad block 0x{0}{1} ({2}) was remapped to 0x{3}{4}"),
                    lbaHigh, lbaLow, count, reLbaHigh, reLlbaLow);
            case 0x00100000: // Disk S.M.A.R.T. Error
                diskID = String.valueOf(Integer.parseInt(allParams[0]) +1);
                return MessageFormat.format(userBean.getMessage("S.M.A.R.T threshold exceeded on disk {0}"),
                        diskID);
            // Logical drive messages take arrayName from the text before the ';', not from any
            // comma field.
            case 0x0008000E: // Foreground Initialization Progress
                progress = allParams[2];
                return MessageFormat.format(userBean.getMessage("Foreground Initialization on logical drive \"{0}\" {1}%"),
                        arrayName, progress);
            // Started, Completed and Resumed events read no fields, so "LD 1;" is enough. The
            // split of the empty remainder gives one empty field that is never indexed.
            case 0x00080000: // Foreground Initialization Started
                return MessageFormat.format(userBean.getMessage("Foreground Initialization on logical drive \"{0}\" started"),
                        arrayName);
            case 0x00080001: // Foreground Initialization Completed
                return MessageFormat.format(userBean.getMessage("Foreground Initialization on logical drive \"{0}\" completed"),
                        arrayName);
            // Paused and aborted initialization events read progress from field 4, so params needs
            // at least five fields after the ';'.
            case 0x00080002: // Foreground Initialization Paused
                progress = allParams[4];
                return MessageFormat.format(userBean.getMessage("Foreground Initialization on logical drive \"{0}\" paused at {1}%"),
                        arrayName, progress);
            case 0x00080003: // Foreground Initialization Resumed
                return MessageFormat.format(userBean.getMessage("Foreground Initialization on logical drive \"{0}\" resumed"),
                        arrayName);
            case 0x00080006: // Foreground Initialization Aborted with Error
                progress = allParams[4];
                return MessageFormat.format(userBean.getMessage("Foreground Initialization on logical drive \"{0}\" aborted at {1}% because of error"),
                        arrayName, progress);
            case 0x00080004: // Foreground Initialization Aborted
                progress = allParams[4];
                return MessageFormat.format(userBean.getMessage("Foreground Initialization on logical drive \"{0}\" aborted at {1}%"),
                        arrayName, progress);
            case 0x0008000F: // Background Initialization Progress
                progress = allParams[2];
                return MessageFormat.format(userBean.getMessage("Background Initialization on logical drive \"{0}\" {1}%"),
                        arrayName, progress);
            case 0x00080007: // Background Initialization Started
                return MessageFormat.format(userBean.getMessage("Background Initialization on logical drive \"{0}\" started"),
                        arrayName);
            case 0x00080008: // Background Initialization Completed
                return MessageFormat.format(userBean.getMessage("Background Initialization on logical drive \"{0}\" completed"),
                        arrayName);
            case 0x00080009: // Background Initialization Paused
                progress = allParams[4];
                return MessageFormat.format(userBean.getMessage("Background Initialization on logical drive \"{0}\" paused at {1}%"),
                        arrayName, progress);
            case 0x0008000A: // Background Initialization Resumed
                return MessageFormat.format(userBean.getMessage("Background Initialization on logical drive \"{0}\" resumed"),
                        arrayName);
            case 0x0008000D: // Background Initialization Aborted with Error
                progress = allParams[4];
                return MessageFormat.format(userBean.getMessage("Background Initialization on logical drive \"{0}\" aborted at {1}% because of error"),
                        arrayName, progress);
            case 0x0008000B: // Background Initialization Aborted
                progress = allParams[4];
                return MessageFormat.format(userBean.getMessage("Background Initialization on logical drive \"{0}\" aborted at {1}%"),
                        arrayName, progress);
            case 0x00090002: // Array Online, message built after the switch
                break;
            case 0x00030009: // Redundancy Check Progress
                progress = allParams[2];
                return MessageFormat.format(userBean.getMessage("Redundancy Check on logical drive \"{0}\" {1}%"),
                        arrayName, progress);
            case 0x00120007: // Synchronization Progress
                progress = allParams[2];
                return MessageFormat.format(userBean.getMessage("Synchronization on logical drive \"{0}\" {1}%"),
                        arrayName, progress);
            case 0x000F000A: // Rebuild Progress
                progress = allParams[2];
                return MessageFormat.format(userBean.getMessage("Rebuild on logical drive \"{0}\" {1}%"),
                        arrayName, progress);
            case 0x000C0008: // Migration Progress
                progress = allParams[2];
                return MessageFormat.format(userBean.getMessage("Migration on logical drive \"{0}\" {1}%"),
                        arrayName, progress);           
            case 0x00090000: //Array Created
                // Array Created, Deleted, Critical, Degrade and Offline read only arrayName, so
                // only the part before the ';' matters for them.
                return MessageFormat.format(userBean.getMessage("Logical drive \"{0}\" created"),
			arrayName);
            case 0x00090001: //Array Deleted
                return MessageFormat.format(userBean.getMessage("Logical drive \"{0}\" deleted"),
			arrayName);
            case 0x00090004: //Array Critical
                return MessageFormat.format(userBean.getMessage("Logical drive \"{0}\" goes critical"),
			arrayName);
            case 0x0009000D: //Array Degrade
                return MessageFormat.format(userBean.getMessage("Logical drive \"{0}\" goes degrade"),
			arrayName);
            case 0x00090003: //Array Offline              
                return MessageFormat.format(userBean.getMessage("Logical drive \"{0}\" goes offline"),
			arrayName);
            case 0x00090006: //Cache Mode changed, unknown modes fall through to the auto cache checks
		// The comparisons are on exact text, so values such as "00" or " 1" match no branch.
		String writeCache = allParams[1];
		if("0".equals(writeCache)){
			return MessageFormat.format(userBean.getMessage("Cache write mode of logical drive \"{0}\" is changed to write back"),
				arrayName);
		}else if("1".equals(writeCache)){
			return MessageFormat.format(userBean.getMessage("Cache write mode of logical drive \"{0}\" is changed to write through"),
				arrayName);
		}else if("2".equals(writeCache)){
			return MessageFormat.format(userBean.getMessage("Cache write mode of logical drive \"{0}\" is changed to by pass"),
				arrayName);
		}
            // Only "0" and "1" are handled here. Any other value, including one carried over from
            // the case above, reaches the break, and the method returns the online message after
            // the switch.
            case 0x00090007: //Array Auto Cache Mode changed
		writeCache = allParams[1];
		if("0".equals(writeCache)){
			return MessageFormat.format(userBean.getMessage("AutoCache write mode of logical drive \"{0}\" is changed to write back"),
				arrayName);
		}else if("1".equals(writeCache)){
			return MessageFormat.format(userBean.getMessage("AutoCache write mode of logical drive \"{0}\" is changed to write through"),
				arrayName);
		}
                break;
            case 0x00120001: //Synchronization
                return MessageFormat.format(userBean.getMessage("Synchronization on logical drive \"{0}\" completed"),
                        arrayName);
            // This ID and Redundancy Check Rejected are the two value 1 array events that read no
            // fields.
            case 0x00120008:
                return MessageFormat.format(userBean.getMessage("Synchronization is requested to perform on the logical drive \"{0}\" that has never been initialized."),
                        arrayName);
            case 0x00030001: //Redundancy Check
                return MessageFormat.format(userBean.getMessage("Redundancy Check on logical drive \"{0}\" completed"),
                        arrayName);
            case 0x000C0001: //Migration
                return MessageFormat.format(userBean.getMessage("Migration on logical drive \"{0}\" completed"),
                        arrayName);
            case 0x000C0000: //Migration
                return MessageFormat.format(userBean.getMessage("Migration on logical drive \"{0}\" started"),
                        arrayName);
            // Redundancy Check paused and aborted read progress from field 4, like the other
            // logical drive pause and abort events.
            case 0x00030002: //Redundancy Check
                progress = allParams[4];
                return MessageFormat.format(userBean.getMessage("Redundancy Check on logical drive \"{0}\" paused at {1}%"),
                        arrayName, progress);
            // LBA low part from field 1 and high part from field 2; field 0 is not read. arrayName
            // fills {0} although it appears last in the sentence.
            case 0x0003000B: //Redundancy Check
                lbaHigh = toHexInt(allParams[2]);
                lbaLow = toHexInt(allParams[1]);
                
                return MessageFormat.format(userBean.getMessage("Inconsistency at LBA 0x{1}{2} found on logical drive \"{0}\"."),
                        arrayName, lbaHigh, lbaLow);
            case 0x0003000A: //Redundancy Check
                
                return MessageFormat.format(userBean.getMessage("Redundancy Check was rejected because the logical drive \"{0}\" has never been initialized."),
                        arrayName);
            case 0x000F0000: //Rebuild
                return MessageFormat.format(userBean.getMessage("Rebuild on logical drive \"{0}\" started"),
                        arrayName);
            case 0x000F0001: //Rebuild
                return MessageFormat.format(userBean.getMessage("Rebuild on logical drive \"{0}\" completed"),
                        arrayName);
            case 0x000F0002: //Rebuild
                progress = allParams[4];
                return MessageFormat.format(userBean.getMessage("Rebuild on logical drive \"{0}\" paused at {1}%"),
                        arrayName, progress);
            case 0x000F0003: //Rebuild
                return MessageFormat.format(userBean.getMessage("Rebuild on logical drive \"{0}\" resumed"),
                        arrayName);
            case 0x000F0004: // Rebuild
                progress = allParams[4];
                return MessageFormat.format(userBean.getMessage("Rebuild on logical drive \"{0}\" aborted at {1}%"),
                        arrayName, progress);
            // Restart reads no fields, like Started and Resumed.
            case 0x000F000B: // Rebuild Restart
                return MessageFormat.format(userBean.getMessage("Rebuild on logical drive \"{0}\" restart"),
                        arrayName);        
            case 0x000F0007: // Rebuild
                progress =  allParams[4];
                return MessageFormat.format(userBean.getMessage("Rebuild on logical drive \"{0}\" aborted at {1}% because of error"),
                        arrayName, progress);
            // Field 1 is inserted as the stream number and field 2 as progress. Unlike the other
            // rebuild abort events, field 4 is not read.
            case 0x000F000C: // Rebuild
                String streamID =  allParams[1];
                progress = allParams[2];
                return MessageFormat.format(userBean.getMessage("Logical drive \"{0}\" rebuild on stream {1} aborted at {2}%"),
                        arrayName, streamID, progress);
            // The enclosure number is field 1 plus one, so "0" prints as enclosure 1; field 0 is
            // not read. Fan speed is field 4 inserted as given.
            case 0x001B0001: // Enclosure Fan Error
                int iEcID = Integer.parseInt(allParams[1]) + 1;
                String ecID = String.valueOf(iEcID);
                 String fanSpeed=  allParams[4];
                return MessageFormat.format(userBean.getMessage("Enclosure Fan Error on Enclosure {0}; Fan Speed: {1}"),
                        ecID, fanSpeed);
            case 0x001B0002: // Enclosure Voltage3.3 Out Of Range
                 iEcID = Integer.parseInt(allParams[1]) + 1;
                 ecID = String.valueOf(iEcID);
                 // Field 4 is parsed as an integer, divided by 1000.00 and formatted with two
                 // decimals: "3312" gives 3.312 and prints "3.31". DecimalFormat rounds half-even
                 // by default and uses the default locale's symbols, so the separator may be a
                 // comma.
                 int iVoltage = Integer.parseInt(allParams[4]);
                 DecimalFormat numFrm = new DecimalFormat("0.00");
                 String voltage = numFrm.format(iVoltage/1000.00);
                return MessageFormat.format(userBean.getMessage("Enclosure Voltage3.3 out of range happened on Enclosure {0}; Voltage : {1} V"),
                        ecID, voltage);
            case 0x001B0003: // Enclosure Voltage5 Out Of Range
                
                 iEcID = Integer.parseInt(allParams[1]) + 1;
                 ecID = String.valueOf(iEcID);
                 // Same conversion as the 3.3 case: "5120" → 5.12 → "5.12".
                 iVoltage = Integer.parseInt(allParams[4]);
                 numFrm = new DecimalFormat("0.00");
                 voltage = numFrm.format(iVoltage/1000.00);
                return MessageFormat.format(userBean.getMessage("Enclosure Voltage5 out of range happened on Enclosure {0}; Voltage :  {1} V"),
                        ecID, voltage);
            case 0x001B0004: // Enclosure Voltage12 Out Of Range
                 iEcID = Integer.parseInt(allParams[1]) + 1;
                 ecID = String.valueOf(iEcID);
                 // Same conversion again: "11875" → 11.875, which half-even rounding prints as
                 // "11.88".
                 iVoltage = Integer.parseInt(allParams[4]);
                 numFrm = new DecimalFormat("0.00");
                 voltage = numFrm.format(iVoltage/1000.00);
                return MessageFormat.format(userBean.getMessage("Enclosure Voltage12 out of range happened on Enclosure {0}; Voltage :  {1} V"),
                        ecID, voltage);
            case 0x001B0005: // Enclosure Temperature Above Threshold
                 iEcID = Integer.parseInt(allParams[1]) + 1;
                 ecID = String.valueOf(iEcID);
                 // Temperature is field 4 inserted as text, without the division applied to the
                 // voltages.
                 String temperature = allParams[4];
                 return MessageFormat.format(userBean.getMessage("Enclosure temperature above threshold happened on Enclosure {0}: Temperature : {1} C"),
                        ecID, temperature);
            // Synchronization paused and aborted read progress from field 4, so params needs at
            // least five fields.
            case 0x00120002: // Synchronization
                progress = allParams[4];
                return MessageFormat.format(userBean.getMessage("Synchronization on logical drive \"{0}\" paused at {1}%"),
                        arrayName, progress);
            case 0x00120004: // Synchronization
                progress = allParams[4];
                return MessageFormat.format(userBean.getMessage("Synchronization on logical drive \"{0}\" aborted at {1}%"),
                        arrayName, progress);
            case 0x00120005: // Synchronization
                progress = allParams[4];
                return MessageFormat.format(userBean.getMessage("Synchronization on logical drive \"{0}\" aborted at {1}% because of error"),
                        arrayName, progress);
            case 0x00120000: // Synchronization
                return MessageFormat.format(userBean.getMessage("Synchronization on logical drive \"{0}\" started"),
                        arrayName);
            case 0x00120003: // Synchronization
                return MessageFormat.format(userBean.getMessage("Synchronization on logical drive \"{0}\" resumed"),
                        arrayName);
            // Same LBA layout as the redundancy-check inconsistency case: low part from field 1,
            // high part from field 2.
            case 0x00120009: // Synchronization
                lbaHigh = toHexInt(allParams[2]);
                lbaLow = toHexInt(allParams[1]);
                
                return MessageFormat.format(userBean.getMessage("Inconsistency at LBA 0x{1}{2} fixed on logical drive \"{0}\"."),
                        arrayName, lbaHigh, lbaLow);
            case 0x00030004: // Redundancy Check 
                progress = allParams[4];
                return MessageFormat.format(userBean.getMessage("Redundancy Check on logical drive \"{0}\" aborted at {1}%"),
                        arrayName, progress);
            case 0x00030006: // Redundancy Check Aborted with Error
                progress = allParams[4];
                return MessageFormat.format(userBean.getMessage("Redundancy Check on logical drive \"{0}\" aborted at {1}% because of error"),
                        arrayName, progress);
            case 0x00030003: // Redundancy Check 
                return MessageFormat.format(userBean.getMessage("Redundancy Check on logical drive \"{0}\" resumed"),
                        arrayName);
            case 0x00030000: // Redundancy Check 
                return MessageFormat.format(userBean.getMessage("Redundancy Check on logical drive \"{0}\" started"),
                        arrayName);
            // Migration paused and aborted variants also take progress from field 4.
            case 0x000C0006: // Migration
                progress = allParams[4];
                return MessageFormat.format(userBean.getMessage("Migration on logical drive \"{0}\" aborted at {1}% because of error"),
                        arrayName, progress);
            case 0x000C0004: // Migration
                progress = allParams[4];
                return MessageFormat.format(userBean.getMessage("Migration on logical drive \"{0}\" aborted at {1}%"),
                        arrayName, progress);
            case 0x000C0003: // Migration
                return MessageFormat.format(userBean.getMessage("Migration on logical drive \"{0}\" resumed"),
                        arrayName);
            case 0x000C0002: // Migration
                progress = allParams[4];
                return MessageFormat.format(userBean.getMessage("Migration on logical drive \"{0}\" paused at {1}%"),
                        arrayName, progress);
            // Battery and PCI/memory cases return the looked-up sentence without MessageFormat, so
            // braces or quotes in that text are not interpreted.
            case 0x00010011: // Battery
                return userBean.getMessage("Battery becomes normal");
            case 0x00010012: // Battery
                return userBean.getMessage("Battery temperature is out of range");
            case 0x00010013: // Battery
                return userBean.getMessage("Battery temperature is unstable");
            case 0x00010014: // Battery
                return userBean.getMessage("Battery voltage is out of range");
            case 0x00010015: // Battery
                return userBean.getMessage("Battery voltage is unstable");
            case 0x00010016: // Battery
                return userBean.getMessage("Battery communication error");
            case 0x00010007: // Battery
                return userBean.getMessage("Battery is not functioning");
            case 0x00010017: // Battery
                return userBean.getMessage("Battery cannot be detected");
            case 0x001C0001: // PCI Memory
                return userBean.getMessage("PCI parity error");
            case 0x001C0002: // PCI Memory
                return userBean.getMessage("PCI system error");
            case 0x001C0003: // PCI Memory
                return userBean.getMessage("Memory single bit error");
            case 0x001C0004: // PCI Memory
                return userBean.getMessage("Memory multi bit error");
            // Reached by ID -1 and by any stored event whose ID has no case above.
            default:
                return userBean.getMessage("Unknown Event");
        }
        // Reached only through the two breaks: Array Online, and cache-mode events whose field 1
        // matched none of the checks.
        return MessageFormat.format(userBean.getMessage("Logical drive \"{0}\" goes online"),
                arrayName);
    }
    
}
