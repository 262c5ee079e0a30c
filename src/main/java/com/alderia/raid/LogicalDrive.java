/*
 * Models one logical drive of a controller, addressed by subsystem, controller and drive ids,
 * whose attributes come from the native calls through PMRaid's attribute methods. Most methods
 * walk the controller's physical drive set and each drive's extent set, picking extents whose
 * arrayID equals this drive's ldID, to find member disks, free space, spares and candidates for
 * migration or rebuild. The list builders return one Hashtable per disk, with nested per-extent
 * tables of ids, capacities, colours and HTML text and tooltips, for the JSP pages. The can and
 * show methods combine driveStatus, driveActivity and raidLevel with those counts to decide which
 * operations and tabs apply. The inherited ctrl must be set before any method that walks drives,
 * and getBgActElapsedTime measures from the time getBgActStartTime last stored.
 */
package com.alderia.raid;

import com.alderia.Debug;
import com.alderia.raid.util.RAIDLevel;
import com.alderia.shasta.javabean.UserBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * Each bare ctrl below is the controller field inherited from PMRaid, not a parameter. Some loops
 * declare a local Controller named ctrl, taken from the physical drive, which hides the field only
 * inside that block.
 */
public class LogicalDrive extends PMRaid {
    /**
     * Numeric codes of the raidLevel attribute, compared after Integer.parseInt. The string tests
     * in getActivity and the can methods use the same codes, so "0", "10" and "8" there mean
     * RAID0, JBOD and SPAN.
     */
    public static final int RAIDLEVEL_RAID0=0;
    public static final int RAIDLEVEL_RAID1=1;
    public static final int RAIDLEVEL_RAID5=5;
    public static final int RAIDLEVEL_RAID6=6;
    public static final int RAIDLEVEL_RAID10=16;
    public static final int RAIDLEVEL_RAID50=80;
    public static final int RAIDLEVEL_RAID60=96;
    public static final int RAIDLEVEL_JBOD=10;
    public static final int RAIDLEVEL_SPAN=8;
 
    /**
     * Numbered like the maintenanceStatus texts built below: 0 Idle, 1 Synchronization, 2 Rebuild,
     * 3 Migration, 4 Initialization, 5 Redundancy Check. The tab and can methods compare
     * driveActivity strings such as "3" directly rather than through these constants.
     */
    public static final int STATE_IDLE = 0x0;
    public static final int STATE_SYNCHRONIZING = 0x1;
    public static final int STATE_REBUILDING = 0x2;
    public static final int STATE_MIGRATING = 0x3;
    public static final int STATE_INITIALIZING = 0x4;
    public static final int STATE_REDUNDANCYCHECKING = 0x5;

    /**
     * The three ids are handed unchanged to every native call. ldID is also the value that an
     * extent's arrayID carries when the extent belongs to this drive, which is how every extent
     * filter below recognises its own extents.
     */
    private String subID = null, ctrlID = null, ldID = null;
    
    /**
     * Set by getBgActStartTime (in milliseconds after a successful read) and read by
     * getBgActElapsedTime. It stays 0 until the first start-time call, and it holds the raw small
     * value when that call returns null for a value of 10000 or less.
     */
    private long bgActStartTime = 0L;

    /**
     * Stores the ids only; no attribute is read here, so the first getAttributeOrg call goes
     * through getAttribute and the native apiGetAttribute.
     */
    public LogicalDrive(String subID, String ctrlID, String ldID) {
        this.subID = subID;
        this.ctrlID = ctrlID;
        this.ldID = ldID;
    }
    
    /**
     * A missing or empty driveStatus is reported as "0". Elsewhere "1" is treated as functional
     * and "2" or "3" as the states that allow a rebuild onto other disks.
     */
    public String getStatus() {
       String status = getAttributeOrg("driveStatus");
       if (status == null || status.length() == 0)
          status = "0";
       return status;
    }
    
    /**
     * A JBOD drive (raidLevel "10") always reports activity "-1" without reading driveActivity;
     * any other level returns the driveActivity attribute as given, which may be null.
     */
    public String getActivity() {
       String raidLevel = getAttributeOrg("raidLevel");
       if ("10".equals(raidLevel))
          return "-1";
       return getAttributeOrg("driveActivity");
    }
    
    public String getActivityState() {
        return getAttributeOrg("driveActivityState");
     }
    
    /**
     * The driveName attribute; the list builders append it after "Assigned to" in extent tooltips.
     */
    public String getDeviceID() {
       return getAttributeOrg("driveName");
    }
    
    /**
     * Returns 0 when minDriveSize is missing or not a number. With 0, every free extent passes the
     * "capacity >= minimum" tests in the list builders and counters below.
     */
    public long getMinDriveSize() {
       try {
          return Long.parseLong(getAttributeOrg("minDriveSize"));
       } catch (Exception e) {
          return 0;
       }
    }
    
    public String getLdID() {
       return ldID;
    }
    
    public void refresh() {
       attributeRefresh();
    }
    
    public void bgActStart() {
    }
    
    /**
     * Reads bgaStartTime as whole seconds, converts it to milliseconds and formats it as
     * "yyyy/MM/dd HH:mm:ss". A missing or non-numeric value, or one of 10000 or less, gives null.
     * The computed millisecond value is kept in bgActStartTime for getBgActElapsedTime.
     */
    public String getBgActStartTime() {
        
        String osName = System.getProperty("os.name");
        boolean Is_Windows_Os = osName.toLowerCase().startsWith("windows");
        try {
            String bgaStartTime = getAttributeOrg("bgaStartTime");
            bgActStartTime = Long.parseLong(bgaStartTime);
            // The field keeps the parsed seconds when this returns, so a later getBgActElapsedTime
            // measures from that small value.
            if (bgActStartTime <= 10000) return null;
            
            // Seconds to milliseconds; for example 1000000000 becomes 1000000000000, the value
            // passed to new Date below.
            bgActStartTime = bgActStartTime * 1000;
        } catch (Exception e) {
            return null;
        }
        
        // Only on Windows (os.name starting with "windows", case-insensitive) is the instant
        // shifted; on other systems the device value is formatted as it is.
        if (Is_Windows_Os) {

            TimeZone defaultTimeZone = TimeZone.getDefault();
            // Moves the instant back by the default zone's raw offset; with a UTC+8 zone that is 8
            // hours, 28800000 ms.
            bgActStartTime = bgActStartTime - defaultTimeZone.getRawOffset();
            //現在有夏日節約時間，需再減去
            if(defaultTimeZone.inDaylightTime(new Date(bgActStartTime))){
                // The daylight test runs on the already shifted instant, and when it is in
                // daylight time the zone's DST saving (often 3600000 ms) is subtracted as well.
                bgActStartTime = bgActStartTime - defaultTimeZone.getDSTSavings();
            }
        }
        
        //format time string
        SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        // The formatter uses the JVM's default time zone, so the same stored instant prints
        // differently on hosts with different zones.
        return dateFmt.format(new Date(bgActStartTime));
    }
    
    /**
     * Returns elapsed time as "hours:minutes:seconds" without zero padding, measured from the
     * bgActStartTime field. getBgActStartTime must run first in the same object, or the elapsed
     * time counts from 0, the epoch.
     */
    public String getBgActElapsedTime() {

        //get now time
        long nowTime = Calendar.getInstance().getTimeInMillis(); 
         
        //設備時間和當前時間可能不同步,出現設備時間大於當前時間,因此為負數
        long bgActElapsedTime = nowTime - bgActStartTime;
        // When the device clock is ahead of this host, the difference is negative; it is logged
        // and shown as "0:0:0".
        if(bgActElapsedTime < 0l){
            Debug.trace("------------- :" + bgActElapsedTime);
            bgActElapsedTime = 0L;
        }
        
        // Example: 3723000 ms becomes 3723 s, giving 3 s, then 62 min giving 2 min, then 1 hour,
        // so the result is "1:2:3". Hours are not wrapped at 24.
        long tmpTime = bgActElapsedTime/1000;
        long elapsedSec = tmpTime%60;
        tmpTime = tmpTime/60;
        long elapsedMin = tmpTime%60;
        tmpTime = tmpTime/60;
        long elapsedHur = tmpTime;    

        return elapsedHur+":"+elapsedMin+":"+elapsedSec;
   
    }
    
    
    /**
     * Formats a byte count in decimal units (1000, not 1024) with two decimals, cutting off rather
     * than rounding. Each step divides by 1000 and stops at the first unit whose next step would
     * give 0; values of 1000 TB and more stay in TB.
     */
    public String computeCapacityWithUnit(long capacity) {
        long tmpCapacity = capacity;
        long tmpCapacity1 = tmpCapacity, tmpCapacity2 = tmpCapacity1/1000;
        // Below 1000 the raw count is returned with " B"; 0 gives "0 B" and a negative value above
        // -1000 gives, for example, "-500 B".
        if( tmpCapacity2==0l ){
            return Long.toString(tmpCapacity)+" B";
        }else{
            DecimalFormat numFrm = new DecimalFormat("0.00");
            tmpCapacity1 = tmpCapacity2;
            tmpCapacity2 = tmpCapacity1/1000;
            if( tmpCapacity2==0l ){
                // The integer division by 10 drops digits before the double division; 1234 gives
                // 123, then 1.23, printed as "1.23 KB", and 1239 also gives "1.23 KB".
                return numFrm.format(tmpCapacity/10/100.00)+" KB";
            }else{
                tmpCapacity1 = tmpCapacity2;
                tmpCapacity2 = tmpCapacity1/1000;
                if( tmpCapacity2==0l ){
                    // Example: 1500000 / 10 / 1000 = 150, then 150 / 100.00 = 1.5, printed as
                    // "1.50 MB".
                    return numFrm.format(tmpCapacity/10/1000/100.00)+" MB";
                }else{
                    tmpCapacity1 = tmpCapacity2;
                    tmpCapacity2 = tmpCapacity1/1000;
                    if( tmpCapacity2==0l ){
                        return numFrm.format(tmpCapacity/10000/1000/100.00)+" GB";
                    }else{
                        // Example: 2000000000000 / 10^10 = 200, then 2.00, printed as "2.00 TB".
                        return numFrm.format(tmpCapacity/10000/1000/1000/100.00)+" TB";
                    }
                }
            }
        }
    }
    
    /**
     * The native layer receives this drive's three ids with each call; nameSet is the Hashtable of
     * attribute names and values exchanged with PMRaid's attribute methods.
     */
    private native int apiGetAttribute(String subID, String ctrlID, String ldID, Hashtable nameSet);
    private native int apiSetAttribute(String subID, String ctrlID, String ldID, Hashtable nameSet);
    private native int apiAction(String subID, String ctrlID, String ldID, String name, String xmlAction);
    private native int apiAutoCreateVolume(String subID, String ctrlID);
    
    public int getAttribute(Hashtable nameSet) {
        return apiGetAttribute(subID, ctrlID, ldID, nameSet);
    }

    public int setAttribute(Hashtable nameSet) {
        return apiSetAttribute(subID, ctrlID, ldID, nameSet);        
    }
    
    /**
     * Any exception from the native call, such as a missing native library, is turned into -1, the
     * same value other PMRaid subclasses return for a refused action.
     */
    public int action(String name, String xmlAction) {
        try {
            return apiAction(subID, ctrlID, ldID, name, xmlAction);        
        } catch (Exception ioe) {
            return -1;
        }
    }

    /**
     * 把新的sourceExtentsOfTarget中前面不正確的部分分拆出來
     * 
     * @param xmlAction
     * @return
     * @throws IOException
     */
    private StringBuffer splitExtentMapToPD(String xmlAction)
            throws IOException {

        StringBuffer newExtList = new StringBuffer();

        // Both values are read from getAllExtent, whose Hashtable enumeration order is
        // unspecified, so "first" means whichever extent the table yields first.
        int iPositionOfExtInLD = getPositionOfExt();
        long lSizeOfFirstExtInLD = getSizeOfFirstExtent();
        // Converts the byte size of extent "000" into 512-byte sectors, rounding up; 1000 bytes
        // give (1000 + 511) / 512 = 2.
        long lOffset = (lSizeOfFirstExtInLD + 512 - 1) / 512;

        // The same controller supplies the drive table used to look up each physicalDrive value
        // and the per-disk extent limit read below.
        Controller ctrl = getController();
        Hashtable allPDs = ctrl.getPhysicalDriveSet()
                .getAllPhysicalDrive();

        Document doc = null;
        Element rootTag = null;

        try {
            ByteArrayInputStream inActXML = new ByteArrayInputStream(
                    xmlAction.getBytes());

            SAXBuilder builder = new SAXBuilder();
            // no DOCTYPE, so no external entities are resolved
            builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            builder.setIgnoringElementContentWhitespace(true);
            doc = builder.build(inActXML);
            rootTag = doc.getRootElement();
        } catch (Exception e) {
            Debug.trace("Build actionXML failed: " + e.toString());
            newExtList.append(xmlAction);
            return newExtList;
        }

        // Disks that already hold this many extents are left as they are, since splitting would
        // add one more extent.
        int maxExtentPerDisk = ctrl.getMaxExtentPerDisk();
        List tagAllAttrs = rootTag.getChildren("attribute");
        for (int i = 0; i < tagAllAttrs.size(); i++) {
            Element tagAttr = (Element) tagAllAttrs.get(i);
            String name = tagAttr.getAttributeValue("name");
            // Each attribute named physicalDrive must carry value, a key of the controller's drive
            // table, and extent, a key of that disk's extent table; an unknown id leaves a null
            // that the next calls dereference.
            if ("physicalDrive".equals(name)) {
                String pdIdInExt = tagAttr.getAttributeValue("value");
                String extIdInExt = tagAttr.getAttributeValue("extent");
                PhysicalDrive pdOfExt = (PhysicalDrive) allPDs
                        .get(pdIdInExt);
                Hashtable allExtsInPdOfExt = pdOfExt.getExtendSet()
                        .getAllExtent();
                // Only disks below the limit get an extentSplit action; for the others the
                // attribute stays exactly as given.
                if (allExtsInPdOfExt.size() < maxExtentPerDisk) {
                    Extend extInPdOfExt = (Extend) allExtsInPdOfExt
                            .get(extIdInExt);
                    StringBuffer actBuf = new StringBuffer(
                            "<?xml version='1.0' encoding='iso-8859-1'?>");
                    // The action carries a single offset attribute in sectors, e.g. value '2' for
                    // the 1000-byte case above.
                    actBuf.append("<action name='extentSplit'>");
                    actBuf.append("<attribute name='offset' value='"
                            + lOffset + "'/>");
                    actBuf.append("</action>");
                    int rtn = extInPdOfExt.action("extentSplit", actBuf
                            .toString());

                    // Only a zero return from the native action rewrites the attribute's extent to
                    // this drive's extent position; a failed split leaves the old extent id in the
                    // output.
                    if (rtn == 0) {
                        tagAttr.setAttribute("extent", Integer
                                .toString(iPositionOfExtInLD));
                    }
                }
            }
        }

        // The whole modified document, not just the changed attributes, is written back into the
        // returned buffer.
        XMLOutputter outp = new XMLOutputter();
        ByteArrayOutputStream tmpOut = new ByteArrayOutputStream();
        outp.output(doc, tmpOut);
        newExtList.append(tmpOut.toString());

        return newExtList;
    }

    /**
     * Collects this drive's extents from every disk of the controller into a new table; an empty
     * table means no extent carries this ldID.
     */
    public Hashtable getAllExtent() {
        
        Hashtable allExt = new Hashtable();
        // 從PhysicalDriveSet中遍歷每一個物理磁盤
        PhysicalDriveSet pdSet = ctrl.getPhysicalDriveSet();    // 獲取控制器的pd set
        Hashtable allPd = pdSet.getAllPhysicalDrive();          // 獲取這個pd set中所有的pd 
        Enumeration pdKeys = allPd.keys();
        while (pdKeys.hasMoreElements()) {
            String pdKey = (String)pdKeys.nextElement();        // 一個pdKey是pd set中物理磁盤的key值
            PhysicalDrive pd = (PhysicalDrive)allPd.get(pdKey); // 具體是pd set中的一個物理磁盤
            ExtendSet extSet = pd.getExtendSet();               // 再獲得物理磁盤中一組塊集合即extent set
            Hashtable allExtsInPD = extSet.getAllExtent();      // 獲取這組塊集合中所有的塊
            Enumeration extKeys = allExtsInPD.keys();
            while (extKeys.hasMoreElements()) {                 // 遍歷這組block集合
                String extKey = (String)extKeys.nextElement();
                Extend ext = (Extend)allExtsInPD.get(extKey);   // 具體是這組塊集合中的一個塊
                if (ldID.equals(ext.getArrayID())) {            // 這個塊屬於這個LogicalDrive
                    // Keys are pdID, '*' and extID, for example "3*001", so extents with the same
                    // extID on different disks stay apart.
                    allExt.put(ext.getPdID() + '*' + ext.getExtID(), ext);
                }
            }
        }
        return allExt;
    }
    
    /**
     * Same walk as getAllExtent, but keeps only extents of this drive whose getStatus is "1"; the
     * keys use the same pdID*extID form.
     */
    public Hashtable getAllExtentsRealAssigned() {
        Hashtable allExt = new Hashtable();
        PhysicalDriveSet pdSet = ctrl.getPhysicalDriveSet();
        Hashtable allPd = pdSet.getAllPhysicalDrive();
        Enumeration pdKeys = allPd.keys();
        while (pdKeys.hasMoreElements()) {
            String pdKey = (String)pdKeys.nextElement();
            PhysicalDrive pd = (PhysicalDrive)allPd.get(pdKey);
            ExtendSet extSet = pd.getExtendSet();
            Hashtable allExtsInPD = extSet.getAllExtent();
            Enumeration extKeys = allExtsInPD.keys();
            while (extKeys.hasMoreElements()) {
                String extKey = (String)extKeys.nextElement();
                Extend ext = (Extend)allExtsInPD.get(extKey);
                String extStatus = ext.getStatus();
                if (ldID.equals(ext.getArrayID()) && extStatus.equals("1")) {        // 返回砖块状态为1的pdId+*+ExtId
                    allExt.put(ext.getPdID() + '*' + ext.getExtID(), ext);
                }
            }
        }
        return allExt;
    }
    
    /**
     * Builds one table per extent of this drive, in sorted key order, each describing that
     * extent's disk and every extent on the disk. A disk holding two extents of this drive
     * therefore appears twice. The per-disk table holds allExtSize, pdID, pdPortNo, capacity,
     * capacityGB and the extent list.
     */
    public List getAllPdInLd() {
        List pdList = new ArrayList();

        // raidLevel must be a number; a missing or non-numeric value throws NumberFormatException
        // out of this method.
        int iRaidLevel = Integer.parseInt(getAttributeOrg("raidLevel"));

        Hashtable allLdExts = getAllExtent();
        Enumeration ldExtKeys = allLdExts.keys();
        List ldExtKeysList = Collections.list(ldExtKeys);
        // Keys sort as text, so "10*000" comes before "2*000".
        Collections.sort(ldExtKeysList);

        for (int i = 0; i < ldExtKeysList.size(); i++) {
            String ldExtKey = (String) ldExtKeysList.get(i);
            Extend ldExt = (Extend) allLdExts.get(ldExtKey);

            // The disk comes from the extent itself, so every extent of the disk is listed,
            // including free ones and those of other drives.
            PhysicalDrive pd = ldExt.getParent();
            long pdCapacity = pd.getCapacity();

            List extList = new ArrayList();

            ExtendSet extSet = pd.getExtendSet();
            Hashtable allExt = extSet.getAllExtent();

            Enumeration extKeys = allExt.keys();
            List extKeysList = Collections.list(extKeys);
            Collections.sort(extKeysList);

            for (int j = 0; j < extKeysList.size(); j++) {
                String extKey = (String) extKeysList.get(j);
                Extend ext = (Extend) allExt.get(extKey);

                // Read with getAttributeStaticOrg, the same accessor the other list builders use
                // for these three status values.
                String extStatus = ext.getAttributeStaticOrg("status");
                String extFunctionalStatus = ext.getAttributeStaticOrg("functionalStatus");
                String extMaintenanceStatus = ext.getAttributeStaticOrg("maintenanceStatus");

                String extCapacityWithUnit = ext.getCapacityWithUnit();
                String extArrayID = ext.getArrayID();
                long extCapacity = ext.getCapacity();
                String extDiskMapInLd = ext.getDiskMapInLd();

                StringBuffer extTitle = new StringBuffer();
                extTitle.append("The block information:<br>");

                Hashtable tmpExt = new Hashtable();
                tmpExt.put("extID", ext.getExtID());
                tmpExt.put("capacity", new Long(extCapacity));

                // An arrayID of "255" skips this test, so the tooltip gets no "Assigned to" line;
                // any other id is looked up in the controller's array set and an unknown one
                // prints "invalid Logical Drive".
                if (!"255".equals(extArrayID)) {
                    LogicalDrive ld = (LogicalDrive) ctrl.getArraySet().getAllLogicalDrive().get(
                            extArrayID);

                    extTitle.append("Assigned to ");
                    if (ld != null)
                        extTitle.append(ld.getDeviceID());
                    else
                        extTitle.append("invalid Logical Drive");
                    extTitle.append("<br>");
                }

                // Functional and maintenance codes outside those listed add nothing to the
                // tooltip.
                if ("0".equals(extFunctionalStatus)) {
                    extTitle.append("Status: Offline<br>");
                } else if ("1".equals(extFunctionalStatus)) {
                    extTitle.append("Status: Functional<br>");
                }
                if ("0".equals(extMaintenanceStatus)) {
                    extTitle.append("Background Activity: Idle");
                } else if ("1".equals(extMaintenanceStatus)) {
                    extTitle.append("Background Activity: Synchronization");
                } else if ("2".equals(extMaintenanceStatus)) {
                    extTitle.append("Background Activity: Rebuild");
                } else if ("3".equals(extMaintenanceStatus)) {
                    extTitle.append("Background Activity: Migration");
                } else if ("4".equals(extMaintenanceStatus)) {
                    extTitle.append("Background Activity: Initialization");
                } else if ("5".equals(extMaintenanceStatus)) {
                    extTitle.append("Background Activity: Redundancy Check");
                } else if ("6".equals(extMaintenanceStatus)) {
                    extTitle.append("Background Activity: Need Rebuild");
                }

                StringBuffer extText = new StringBuffer();
                // Colours: free black, assigned to this drive green, assigned elsewhere blue,
                // spares orange, invalid gray. A status outside 0 to 4 leaves extColor unset and
                // extText holding only the capacity.
                if ("0".equals(extStatus)) {
                    extText.append("Free");
                    tmpExt.put("extColor", "black");
                } else if ("1".equals(extStatus)) {
                    extText.append("Assigned&nbsp;");

                    if (iRaidLevel == RAIDLEVEL_JBOD) {
                        extText.append("JBOD");
                    } else {
                        // The drive number is shown one-based; arrayID "0" with disk map "2" gives
                        // "LD&nbsp;1-2". A non-numeric arrayID on an assigned extent throws here.
                        extText.append("LD&nbsp;").append(Integer.parseInt(extArrayID) + 1).append(
                                "-").append(extDiskMapInLd);
                    }

                    // Only extents of this drive get the capacity split into used and unused
                    // parts.
                    if (getLdID().equals(extArrayID)) {
                        tmpExt.put("extColor", "green");

                        try {
                            // The Capacity line is appended before anything can fail, so a bad
                            // minDriveSize leaves Capacity in the tooltip but no Used or Unused
                            // lines and no usedCapacity entry.
                            extTitle.append("<br>Capacity: ").append(extCapacityWithUnit);

                            String ldMinDriveSize = getAttributeOrg("minDriveSize");
                            long lLdMinDriveSize = Long.parseLong(ldMinDriveSize);
                            long lExtCapacity = ext.getCapacity();
                            // Example: an extent of 500000000000 bytes and minDriveSize
                            // 400000000000 give 100000000000 unused, shown as "100.00 GB".
                            long lUnusedCapacity = lExtCapacity - lLdMinDriveSize;

                            String usedCapacityGB = computeCapacityWithUnit(lLdMinDriveSize);
                            String unusedCapacityGB = computeCapacityWithUnit(lUnusedCapacity);

                            tmpExt.put("usedCapacity", new Long(lLdMinDriveSize));
                            // unusedCapacityMB holds the formatted text from
                            // computeCapacityWithUnit, while usedCapacity holds the byte count as
                            // a Long.
                            tmpExt.put("unusedCapacityMB", unusedCapacityGB);

                            extTitle.append("<br>Used: ").append(usedCapacityGB);
                            extTitle.append("<br>Unused: ").append(unusedCapacityGB);
                        } catch (Exception e) {
                        }
                    } else {
                        tmpExt.put("extColor", "blue");
                    }
                } else if ("2".equals(extStatus)) {
                    extText.append("Dedicated&nbsp;Spare");
                    tmpExt.put("extColor", "orange");
                } else if ("3".equals(extStatus)) {
                    extText.append("Global&nbsp;Spare");
                    tmpExt.put("extColor", "orange");
                } else if ("4".equals(extStatus)) {
                    extText.append("Invalid");
                    tmpExt.put("extColor", "gray");
                }
                // Every extent text ends with its capacity on a second line, whatever its status.
                extText.append("<br>").append(extCapacityWithUnit);

                tmpExt.put("extText", extText.toString());
                tmpExt.put("extTitle", extTitle.toString());
                extList.add(tmpExt);
            }

            // allExtSize counts all extents of the disk, matching the length of the extent list
            // built above.
            Hashtable tmpPd = new Hashtable();
            tmpPd.put("allExtSize", new Integer(allExt.size()));
            tmpPd.put("pdID", pd.getPdID());
            tmpPd.put("pdPortNo", pd.getAttributeOrg("portNumber"));
            tmpPd.put("capacity", new Long(pdCapacity));
            tmpPd.put("capacityGB", pd.getCapacityWithUnit());
            tmpPd.put("extent", extList);
            pdList.add(tmpPd);
        }

        return pdList;
    }

    /**
     * Same walk and tables as getAllPdInLd, with texts passed through userBean.getMessage. It
     * differs in two places: idle JBOD extents show "None" rather than "Idle", and for JBOD and
     * SPAN the whole extent counts as used.
     */
    public List getAllPdInLd(UserBean userBean) {
        List pdList = new ArrayList();

        int iRaidLevel = Integer.parseInt(getAttributeOrg("raidLevel"));

        //--Get All Physical Drives in current Logical Drive
        Hashtable allLdExts = getAllExtent();  // 返回邏輯設備中所有的塊
        Enumeration ldExtKeys = allLdExts.keys();
        List ldExtKeysList = Collections.list(ldExtKeys);
        Collections.sort(ldExtKeysList);

        for (int i=0; i<ldExtKeysList.size(); i++) {
            String ldExtKey = (String)ldExtKeysList.get(i);
            Extend ldExt = (Extend)allLdExts.get(ldExtKey);
            PhysicalDrive pd = ldExt.getParent();
            long pdCapacity = pd.getCapacity();
            
            //--Get All Extents in specified Physical Drive
            List extList = new ArrayList();
            ExtendSet extSet = pd.getExtendSet();
            Hashtable allExt = extSet.getAllExtent();
            Enumeration extKeys = allExt.keys();
            List extKeysList = Collections.list(extKeys);
            Collections.sort(extKeysList);
            for (int j=0; j<extKeysList.size(); j++) {
                String extKey = (String)extKeysList.get(j);
                Extend ext = (Extend)allExt.get(extKey);
                
                String extStatus = ext.getAttributeStaticOrg("status");
                String extFunctionalStatus = ext.getAttributeStaticOrg("functionalStatus");
                String extMaintenanceStatus = ext.getAttributeStaticOrg("maintenanceStatus");
                String extCapacityWithUnit = ext.getCapacityWithUnit();
                String extArrayID = ext.getArrayID();
                long extCapacity = ext.getCapacity();
                String extDiskMapInLd=  ext.getDiskMapInLd();
                
                //--Set Extent Title Message
                StringBuffer extTitle = new StringBuffer();
                // Only the message keys are translated; the HTML breaks and separators are
                // appended as they are.
                extTitle.append(userBean.getMessage("The block information:")+"<br>");
                Hashtable tmpExt = new Hashtable();
                tmpExt.put("extID", ext.getExtID());
                tmpExt.put("capacity", new Long(extCapacity));
                //--Logical drive info
                if (!"255".equals(extArrayID)) {
                    LogicalDrive ld = (LogicalDrive)ctrl.getArraySet().getAllLogicalDrive().get(extArrayID);
                    extTitle.append(userBean.getMessage("Assigned to"));
                    if (ld != null) {
                        extTitle.append(ld.getDeviceID()); 
                    } else {
                        extTitle.append(userBean.getMessage("invalid Logical Drive"));
                    }
                    extTitle.append("<br>");
                }
                //--Status
                if ("0".equals(extFunctionalStatus)) {
                    extTitle.append(userBean.getMessage("Status")+":" + userBean.getMessage("Offline")+"<br>");
                } else if ("1".equals(extFunctionalStatus)) {
                    extTitle.append(userBean.getMessage("Status")+":" + userBean.getMessage("Functional")+"<br>");
                }
                //--Background Activity
                if ("0".equals(extMaintenanceStatus)) {
                    //idle or none
                    if (iRaidLevel != RAIDLEVEL_JBOD) {
                        // Maintenance code "0" prints "Idle" except for JBOD, which prints "None".
                        extTitle.append(userBean.getMessage("Background Activity")+":" + userBean.getMessage("Idle"));
                    } else {
                        extTitle.append(userBean.getMessage("Background Activity")+":" + userBean.getMessage("None"));
                    }
                } else if ("1".equals(extMaintenanceStatus)) {
                    //synchronization
                    extTitle.append(userBean.getMessage("Background Activity")+":" + userBean.getMessage("Synchronization"));
                } else if ("2".equals(extMaintenanceStatus)) {
                    //rebuilding
                    extTitle.append(userBean.getMessage("Background Activity")+":" + userBean.getMessage("Rebuild"));
                } else if ("3".equals(extMaintenanceStatus)) {
                    //migrating
                    extTitle.append(userBean.getMessage("Background Activity")+":" + userBean.getMessage("Migration"));
                } else if ("4".equals(extMaintenanceStatus)) {
                    //initing
                    extTitle.append(userBean.getMessage("Background Activity")+":" + userBean.getMessage("Initialization"));
                } else if ("5".equals(extMaintenanceStatus)) {
                    //verifying
                    extTitle.append(userBean.getMessage("Background Activity")+":" + userBean.getMessage("Redundancy Check"));
                } else if ("6".equals(extMaintenanceStatus)) {
                    //need rebuilding
                    extTitle.append(userBean.getMessage("Background Activity")+":" + userBean.getMessage("Need Rebuild"));
                }
                
                //--Set Extent Text Message
                StringBuffer extText = new StringBuffer();
                if ("0".equals(extStatus)) {
                    extText.append(userBean.getMessage("Free"));
                    tmpExt.put("extColor", "black");                    
                } else if ("1".equals(extStatus)) {
                    extText.append(userBean.getMessage("Assigned") + "&nbsp;");
                    if(iRaidLevel == RAIDLEVEL_JBOD)extText.append("JBOD");
                    else extText.append("LD&nbsp;"+(Integer.parseInt(extArrayID)+1)+"-"+extDiskMapInLd);
                    if (getLdID().equals(extArrayID)) {
                        tmpExt.put("extColor", "green");
                        //--LD Capacity, LD Used Capacity, LD Unused Capacity
                        try {
                            extTitle.append( "<br>"+userBean.getMessage("Capacity") + ": " +extCapacityWithUnit);
                            //integer capacity, for calculation
                            String ldMinDriveSize = getAttributeOrg("minDriveSize");
                            long lLdMinDriveSize = Long.parseLong(ldMinDriveSize);
                            long lExtCapacity = ext.getCapacity();
                            // For JBOD and SPAN the used size is the extent's own capacity, so
                            // unused becomes 0 and prints as "0 B".
                            if (iRaidLevel == RAIDLEVEL_JBOD||iRaidLevel == RAIDLEVEL_SPAN) lLdMinDriveSize = lExtCapacity;
                            long lUnusedCapacity = lExtCapacity - lLdMinDriveSize;
                            String usedCapacityGB = computeCapacityWithUnit(lLdMinDriveSize);
                            String unusedCapacityGB = computeCapacityWithUnit(lUnusedCapacity);
                            tmpExt.put("usedCapacity", new Long(lLdMinDriveSize));
                            tmpExt.put("unusedCapacityMB", unusedCapacityGB );
                            extTitle.append("<br>"+userBean.getMessage("Used") + ": " +usedCapacityGB);
                            extTitle.append("<br>"+userBean.getMessage("Unused") + ": " +unusedCapacityGB);
                        } catch(Exception e) {
                        }
                    } else {
                        tmpExt.put("extColor", "blue");
                    }
                } else if ("2".equals(extStatus)) {
                    extText.append(userBean.getMessage("Dedicated Spare"));
                    tmpExt.put("extColor", "orange");
                } else if ("3".equals(extStatus)) {
                    extText.append(userBean.getMessage("Global&nbsp;Spare"));
                    tmpExt.put("extColor", "orange");
                } else if ("4".equals(extStatus)) {
                    extText.append(userBean.getMessage("Invalid"));
                    tmpExt.put("extColor", "gray");
                }
                extText.append("<br>"+extCapacityWithUnit);
               
                //--Keep info new a small Hash, and then insert into extList, return to jsp
                tmpExt.put("extText", extText.toString());
                tmpExt.put("extTitle", extTitle.toString());
                extList.add(tmpExt);
            }
            
            //--Keep info new a small Hash, and then insert into pdList, return to jsp
            Hashtable tmpPd = new Hashtable();
            tmpPd.put("allExtSize", new Integer(allExt.size()));
            tmpPd.put("pdID", pd.getPdID());
            tmpPd.put("pdPortNo", pd.getAttributeOrg("portNumber"));
            tmpPd.put("capacity", new Long(pdCapacity));
            tmpPd.put("capacityGB", pd.getCapacityWithUnit());
            tmpPd.put("extent", extList);
            pdList.add(tmpPd);
        }
        
        return pdList;
    }
    
    /**
     * Lists disks, sorted by id, that hold a free extent of any size and no non-free extent of
     * this drive. Each listed disk carries all of its extents with titles, texts and colours as in
     * the other builders.
     */
    public List getAllPdNotInLd() { //return ex: new/migrate drive to fit current logical drive
        List pdList = new ArrayList();
        
        int iRaidLevel = Integer.parseInt(getAttributeOrg("raidLevel"));

        //--Get All Physical Drives
        Hashtable allPds = ctrl.getPhysicalDriveSet().getAllPhysicalDrive();
        Enumeration pdKeys = allPds.keys();
        List pdKeysList = Collections.list(pdKeys);
        Collections.sort(pdKeysList);
        for (int i=0; i<pdKeysList.size(); i++) {
            String pdKey = (String)pdKeysList.get(i);
            PhysicalDrive pd = (PhysicalDrive)allPds.get(pdKey);
            
            //--Get All Extents in specified Physical Drive
            List extList = new ArrayList();
            boolean bUnused = false;
            
            Hashtable allExts = pd.getExtendSet().getAllExtent();
            Enumeration extKeys = allExts.keys();
            List extKeysList = Collections.list(extKeys);
            Collections.sort(extKeysList);
            for (int j=0; j<extKeysList.size(); j++) {
                String extKey = (String)extKeysList.get(j);
                Extend ext = (Extend)allExts.get(extKey);
                
                String extStatus = ext.getAttributeStaticOrg("status");
                String extFunctionalStatus = ext.getAttributeStaticOrg("functionalStatus");
                String extMaintenanceStatus = ext.getAttributeStaticOrg("maintenanceStatus");
                String extCapacityWithUnit = ext.getCapacityWithUnit();
                String extArrayID = ext.getArrayID();
                                
                //--cannot migrate to self
 
                if ("0".equals(extStatus)) {
                    // Any free extent marks the disk, whatever its size; the size only chooses the
                    // colour below.
                    bUnused = true;
                } else {
                    // A non-free extent of this drive drops the disk at once; the loop stops
                    // before adding that extent, and the partial list is discarded since bUnused
                    // is false.
                    if (getLdID().equals(extArrayID)) {
                        bUnused = false;
                        break;
                    }
                }
                        
                //--Set Extent Title Message
                StringBuffer extTitle = new StringBuffer();
                extTitle.append("The block information:<br>");
                if (!"255".equals(extArrayID)) {
                    // The tooltip's drive lookup goes through the disk's own controller, not the
                    // inherited ctrl.
                    Controller ctrl = pd.getController();
                    ArraySet daSet = ctrl.getArraySet();
                    Hashtable allLd = daSet.getAllLogicalDrive();
                    LogicalDrive ld = (LogicalDrive)allLd.get(extArrayID);
                    extTitle.append("Assigned to ");
                    if (ld != null) {
                        extTitle.append(ld.getDeviceID()); 
                    } else {
                        extTitle.append("invalid Logical Drive");
                    }
                    extTitle.append("<br>");
                }
                //--Status
                if ("0".equals(extFunctionalStatus)) {
                    extTitle.append("Status: Offline<br>");
                } else if ("1".equals(extFunctionalStatus)) {
                    extTitle.append("Status: Functional<br>");
                }
                //--Background Activity
                if ("0".equals(extMaintenanceStatus)) {
                    //idle or none
                    if (iRaidLevel != RAIDLEVEL_JBOD) {
                        extTitle.append("Background Activity: Idle");
                    } else {
                        extTitle.append("Background Activity: None");
                    }
                } else if ("1".equals(extMaintenanceStatus)) {
                    //synchronization
                    extTitle.append("Background Activity: Synchronization");
                } else if ("2".equals(extMaintenanceStatus)) {
                    //rebuilding
                    extTitle.append("Background Activity: Rebuild");
                } else if ("3".equals(extMaintenanceStatus)) {
                    //migrating
                    extTitle.append("Background Activity: Migration");
                } else if ("4".equals(extMaintenanceStatus)) {
                    //initing
                    extTitle.append("Background Activity: Initialization");
                } else if ("5".equals(extMaintenanceStatus)) {
                    //verifying
                    extTitle.append("Background Activity: Redundancy Check");
                } else if ("6".equals(extMaintenanceStatus)) {
                    //need rebuilding
                    extTitle.append("Background Activity: Need Rebuild");
                }
                
                //--Set Extent Text Message
                StringBuffer extText = new StringBuffer();
                Hashtable tmpExt = new Hashtable();
                tmpExt.put("extID", ext.getExtID());
                tmpExt.put("capacity", new Long(ext.getCapacity()));
                tmpExt.put("extTitle", extTitle.toString());
                if ("0".equals(extStatus)) {
                    extText.append("Free");
                    // Free extents at least as large as minDriveSize are black and smaller ones
                    // gray; with minDriveSize 0 all free extents are black.
                    if (ext.getCapacity() >= getMinDriveSize()) {                    
                        tmpExt.put("extColor", "black");
                    } else {
                        tmpExt.put("extColor", "gray");
                    }                    
                } else if ("1".equals(extStatus)) {
                    extText.append("Assigned");
                    if (getLdID().equals(extArrayID)) {
                        tmpExt.put("extColor", "green");
                    } else {
                        tmpExt.put("extColor", "blue");
                    }
                } else if ("2".equals(extStatus)) {
                    extText.append("Dedicated Spare");
                    tmpExt.put("extColor", "orange");
                } else if ("3".equals(extStatus)) {
                    extText.append("Global Spare");
                    tmpExt.put("extColor", "orange");
                } else if ("4".equals(extStatus)) {
                    extText.append("Invalid");
                    tmpExt.put("extColor", "gray");
                }
                extText.append("<br>"+extCapacityWithUnit);
               
                //--Keep info new a small Hash, and then insert into extList, return to jsp
                tmpExt.put("extText", extText.toString());
                extList.add(tmpExt);
            }
            
            // Only disks marked by a free extent and not stopped by an extent of this drive are
            // added.
            if (bUnused) {
                //--Keep info new a small Hash, and then insert into pdList, return to jsp
                Hashtable tmpPd = new Hashtable();
                tmpPd.put("allExtSize", new Integer(allExts.size()));
                tmpPd.put("pdID", pd.getPdID());
                tmpPd.put("pdPortNo", pd.getAttributeOrg("portNumber"));
                tmpPd.put("capacity", new Long(pd.getCapacity()));
                tmpPd.put("capacityGB", pd.getCapacityWithUnit());
                tmpPd.put("extent", extList);
                pdList.add(tmpPd);
            }
        }
        
        return pdList;
    }
    
    /**
     * Like getAllPdNotInLd, but a disk qualifies only through a free extent at least as large as
     * getMinDriveSize. Any non-free extent assigned to this drive excludes the disk. Disks are
     * visited in sorted id order and each kept disk lists every extent.
     */
    public List getAllPdCanBeMigrated() {
        List pdList = new ArrayList();

        long lMinSizOfPdInLD = getMinDriveSize();
        int iRaidLevel = Integer.parseInt(getAttributeOrg("raidLevel"));

        Hashtable allPds = ctrl.getPhysicalDriveSet().getAllPhysicalDrive();
        Enumeration pdKeys = allPds.keys();
        List pdKeysList = Collections.list(pdKeys);
        Collections.sort(pdKeysList);

        for (int i = 0; i < pdKeysList.size(); i++) {
            String pdKey = (String) pdKeysList.get(i);
            PhysicalDrive pd = (PhysicalDrive) allPds.get(pdKey);

            List extList = new ArrayList();

            boolean bUnused = false;
            Hashtable allExts = pd.getExtendSet().getAllExtent();
            Enumeration extKeys = allExts.keys();
            List extKeysList = Collections.list(extKeys);
            Collections.sort(extKeysList);

            for (int j = 0; j < extKeysList.size(); j++) {
                String extKey = (String) extKeysList.get(j);
                Extend ext = (Extend) allExts.get(extKey);

                String extStatus = ext.getAttributeStaticOrg("status");
                String extFunctionalStatus = ext.getAttributeStaticOrg("functionalStatus");
                String extMaintenanceStatus = ext.getAttributeStaticOrg("maintenanceStatus");

                String extCapacityWithUnit = ext.getCapacityWithUnit();
                String extArrayID = ext.getArrayID();
                String extDiskMapInLd = ext.getDiskMapInLd();

                StringBuffer extTitle = new StringBuffer();
                extTitle.append("The block information:<br>");

                if (!"255".equals(extArrayID)) {
                    Controller ctrl = pd.getController();
                    ArraySet daSet = ctrl.getArraySet();
                    Hashtable allLd = daSet.getAllLogicalDrive();

                    LogicalDrive ld = (LogicalDrive) allLd.get(extArrayID);

                    extTitle.append("Assigned to ");
                    if (ld != null)
                        extTitle.append(ld.getDeviceID());
                    else
                        extTitle.append("invalid Logical Drive");
                    extTitle.append("<br>");
                }

                if ("0".equals(extFunctionalStatus)) {
                    extTitle.append("Status: Offline<br>");
                } else if ("1".equals(extFunctionalStatus)) {
                    extTitle.append("Status: Functional<br>");
                }
                if ("0".equals(extMaintenanceStatus)) {
                    extTitle.append("Background Activity: None");
                } else if ("1".equals(extMaintenanceStatus)) {
                    extTitle.append("Background Activity: Synchronization");
                } else if ("2".equals(extMaintenanceStatus)) {
                    extTitle.append("Background Activity: Rebuild");
                } else if ("3".equals(extMaintenanceStatus)) {
                    extTitle.append("Background Activity: Migration");
                } else if ("4".equals(extMaintenanceStatus)) {
                    extTitle.append("Background Activity: Initialization");
                } else if ("5".equals(extMaintenanceStatus)) {
                    extTitle.append("Background Activity: Redundancy Check");
                } else if ("6".equals(extMaintenanceStatus)) {
                    extTitle.append("Background Activity: Need Rebuild");
                }

                StringBuffer extText = new StringBuffer();
                Hashtable tmpExt = new Hashtable();
                tmpExt.put("extID", ext.getExtID());
                tmpExt.put("capacity", new Long(ext.getCapacity()));
                tmpExt.put("extTitle", extTitle.toString());

                if ("0".equals(extStatus)) {
                    extText.append("Free");
                    // Example: with a minimum of 300 GB, a free extent of 250 GB is gray and does
                    // not qualify the disk, while one of 320 GB is black and does.
                    if (ext.getCapacity() >= lMinSizOfPdInLD) {
                        bUnused = true;
                        tmpExt.put("extColor", "black");
                    } else {
                        tmpExt.put("extColor", "gray");
                    }
                } else if ("1".equals(extStatus)) {
                    extText.append("Assigned&nbsp;");
                    if (iRaidLevel == RAIDLEVEL_JBOD) {
                        extText.append("JBOD");
                    } else {
                        extText.append("LD&nbsp;").append(Integer.parseInt(extArrayID) + 1).append(
                                "-").append(extDiskMapInLd);
                    }

                    // An extent of this drive ends the scan and drops the disk even if an earlier
                    // free extent had qualified it; the blue colour below is set only for other
                    // drives' extents.
                    if (getLdID().equals(extArrayID)) {
                        bUnused = false;
                        break;
                    }
                    tmpExt.put("extColor", "blue");
                } else if ("2".equals(extStatus)) {
                    extText.append("Dedicated&nbsp;Spare");
                    tmpExt.put("extColor", "orange");
                } else if ("3".equals(extStatus)) {
                    extText.append("Global&nbsp;Spare");
                    tmpExt.put("extColor", "orange");
                } else if ("4".equals(extStatus)) {
                    extText.append("Invalid");
                    tmpExt.put("extColor", "gray");
                }
                extText.append("<br>").append(extCapacityWithUnit);
                tmpExt.put("extText", extText.toString());
                extList.add(tmpExt);
            }

            if (bUnused) {
                Hashtable tmpPd = new Hashtable();
                tmpPd.put("allExtSize", new Integer(allExts.size()));
                tmpPd.put("pdID", pd.getPdID());
                tmpPd.put("pdPortNo", pd.getAttributeOrg("portNumber"));
                tmpPd.put("capacity", new Long(pd.getCapacity()));
                tmpPd.put("capacityGB", pd.getCapacityWithUnit());
                tmpPd.put("extent", extList);
                pdList.add(tmpPd);
            }
        }
        return pdList;
    }

    /**
     * Translated variant of getAllPdCanBeMigrated. For SPAN the size minimum becomes 0 and only
     * disks with exactly one extent are examined, so any such disk whose extent is free qualifies;
     * disks with more extents are skipped without an entry.
     */
    public List getAllPdCanBeMigrated(UserBean userBean) {
        List pdList = new ArrayList();
        
        int iRaidLevel = Integer.parseInt(getAttributeOrg("raidLevel"));

        //--Get Min. Capacity in current Logical Drive
        long lMinSizOfPdInLD = getMinDriveSize();

        // With the minimum at 0, the ">= lMinSizOfPdInLD" test below passes for every free extent.
        if (iRaidLevel == RAIDLEVEL_SPAN) lMinSizOfPdInLD = 0;
        
        //--Get All Physical Drives
        Hashtable allPds = ctrl.getPhysicalDriveSet().getAllPhysicalDrive();
        Enumeration pdKeys = allPds.keys();
        List pdKeysList = Collections.list(pdKeys);
        Collections.sort(pdKeysList);
        for (int i=0; i<pdKeysList.size(); i++) {
            String pdKey = (String)pdKeysList.get(i);
            PhysicalDrive pd = (PhysicalDrive)allPds.get(pdKey);
            
            //--Get All Extents in specified Physical Drive
            List extList = new ArrayList();
            boolean bUnused = false;
            
            Hashtable allExts = pd.getExtendSet().getAllExtent();            
            // For other RAID levels every disk is examined whatever its extent count.
            if (iRaidLevel != RAIDLEVEL_SPAN||allExts.size()==1) {
                Enumeration extKeys = allExts.keys();
                List extKeysList = Collections.list(extKeys);
                Collections.sort(extKeysList);
                for (int j=0; j<extKeysList.size(); j++) {
                    String extKey = (String)extKeysList.get(j);
                    Extend ext = (Extend)allExts.get(extKey);
                    
                    String extStatus = ext.getAttributeStaticOrg("status");
                    String extFunctionalStatus = ext.getAttributeStaticOrg("functionalStatus");
                    String extMaintenanceStatus = ext.getAttributeStaticOrg("maintenanceStatus");
                    String extCapacityWithUnit = ext.getCapacityWithUnit();
                    String extArrayID = ext.getArrayID();
                    String extDiskMapInLd = ext.getDiskMapInLd();
                    
                    //--Set Extent Title Message
                    StringBuffer extTitle = new StringBuffer();
                    extTitle.append(userBean.getMessage("The block information:") + "<br>");

                    //--Logical drive info
                    if (!"255".equals(extArrayID)) {
                        Controller ctrl = pd.getController();
                        ArraySet daSet = ctrl.getArraySet();
                        Hashtable allLd = daSet.getAllLogicalDrive();
                        LogicalDrive ld = (LogicalDrive)allLd.get(extArrayID);
                        extTitle.append(userBean.getMessage("Assigned to")+"&nbsp;");
                        if (ld != null) {
                            extTitle.append(ld.getDeviceID()); 
                        } else {
                            extTitle.append(userBean.getMessage("Invalid Logical Drive"));
                        }
                        extTitle.append("<br>");
                    }
                    //--Status
                    if ("0".equals(extFunctionalStatus)) {
                        extTitle.append(userBean.getMessage("Status")+": " + userBean.getMessage("Offline") + "<br>");
                    } else if ("1".equals(extFunctionalStatus)) {
                        extTitle.append(userBean.getMessage("Status")+": " + userBean.getMessage("Functional") + "<br>");
                    }
                    //--Background Activity
                    if ("0".equals(extMaintenanceStatus)) {
                        //idle or none
                        if (iRaidLevel != RAIDLEVEL_JBOD && iRaidLevel != RAIDLEVEL_SPAN) {
                            extTitle.append(userBean.getMessage("Background Activity")+":" + userBean.getMessage("Idle"));
                        } else {
                            extTitle.append(userBean.getMessage("Background Activity")+":" + userBean.getMessage("None"));
                        }
                    } else if ("1".equals(extMaintenanceStatus)) {
                        //synchronization
                        extTitle.append(userBean.getMessage("Background Activity")+":" + userBean.getMessage("Synchronization"));
                    } else if ("2".equals(extMaintenanceStatus)) {
                        //rebuilding
                        extTitle.append(userBean.getMessage("Background Activity")+":" + userBean.getMessage("Rebuild"));
                    } else if ("3".equals(extMaintenanceStatus)) {
                        //migrating
                        extTitle.append(userBean.getMessage("Background Activity")+":" + userBean.getMessage("Migration"));
                    } else if ("4".equals(extMaintenanceStatus)) {
                        //initing
                        extTitle.append(userBean.getMessage("Background Activity")+":" + userBean.getMessage("Initialization"));
                    } else if ("5".equals(extMaintenanceStatus)) {
                        //verifying
                        extTitle.append(userBean.getMessage("Background Activity")+":" + userBean.getMessage("Redundancy Check"));
                    } else if ("6".equals(extMaintenanceStatus)) {
                        //need rebuilding
                        extTitle.append(userBean.getMessage("Background Activity")+":" + userBean.getMessage("Need Rebuild"));
                    }
                    
                    //--Set Extent Text Message
                    StringBuffer extText = new StringBuffer();
                    Hashtable tmpExt = new Hashtable();
                    tmpExt.put("extID", ext.getExtID());
                    tmpExt.put("capacity", new Long(ext.getCapacity()));
                    tmpExt.put("extTitle", extTitle.toString());
                    if ("0".equals(extStatus)) {
                        extText.append(userBean.getMessage("Free"));
                        if (ext.getCapacity() >= lMinSizOfPdInLD) {
                            bUnused = true;
                            tmpExt.put("extColor", "black"); 
                        } else {
                            tmpExt.put("extColor", "gray");
                        }
                    } else if ("1".equals(extStatus)) {
                        extText.append(userBean.getMessage("Assigned") + "&nbsp;");
                        if(iRaidLevel == RAIDLEVEL_JBOD)extText.append("JBOD");
                        else extText.append("LD&nbsp;"+(Integer.parseInt(extArrayID)+1)+"-"+extDiskMapInLd);
                        if (getLdID().equals(extArrayID)) {
                            bUnused = false;
                            break;
                        } else {
                            tmpExt.put("extColor", "blue");
                        }
                    } else if ("2".equals(extStatus)) {
                        extText.append(userBean.getMessage("Dedicated Spare"));
                        tmpExt.put("extColor", "orange");
                    } else if ("3".equals(extStatus)) {
                        extText.append(userBean.getMessage("Global Spare"));
                        tmpExt.put("extColor", "orange");
                    } else if ("4".equals(extStatus)) {
                        extText.append(userBean.getMessage("Invalid"));
                        tmpExt.put("extColor", "gray");
                    }
                    extText.append("<br>"+extCapacityWithUnit);
                   
                    //--Keep info new a small Hash, and then insert into extList, return to jsp
                    tmpExt.put("extText", extText.toString());
                    extList.add(tmpExt);
                }
                
                if (bUnused) {
                    //--Keep info new a small Hash, and then insert into pdList, return to jsp
                    Hashtable tmpPd = new Hashtable();
                    tmpPd.put("allExtSize", new Integer(allExts.size()));
                    tmpPd.put("pdID", pd.getPdID());
                    tmpPd.put("pdPortNo", pd.getAttributeOrg("portNumber"));
                    tmpPd.put("capacity", new Long(pd.getCapacity()));
                    tmpPd.put("capacityGB", pd.getCapacityWithUnit());
                    tmpPd.put("extent", extList);
                    pdList.add(tmpPd);
                }
            }
        }
        
        return pdList;
    }
    
    /**
     * Lists disks for the rebuild page, with the rule chosen by getStatus. For "1" it lists this
     * drive's member disks, one entry per extent as in getAllPdInLd, with only this drive's
     * extents black. For "2" or "3" it lists other disks that hold a large enough free extent,
     * global spare, or dedicated spare of this drive. Any other status gives an empty list.
     */
    public List getAllPdCanBeRebuilt() {
        List pdList = new ArrayList();

        String status = getStatus();

        int iRaidLevel = Integer.parseInt(getAttributeOrg("raidLevel"));

        // Here nothing is filtered; the colours alone mark this drive's extents as black and all
        // other extents gray.
        if ("1".equals(status)) { // Functional
            Hashtable allLdExts = getAllExtent();
            Enumeration ldExtKeys = allLdExts.keys();
            List ldExtKeysList = Collections.list(ldExtKeys);
            Collections.sort(ldExtKeysList);

            for (int i = 0; i < ldExtKeysList.size(); i++) {
                String ldExtKey = (String) ldExtKeysList.get(i);
                Extend ldExt = (Extend) allLdExts.get(ldExtKey);

                PhysicalDrive pd = ldExt.getParent();

                List extList = new ArrayList();

                ExtendSet extSet = pd.getExtendSet();
                Hashtable allExt = extSet.getAllExtent();

                Enumeration extKeys = allExt.keys();
                List extKeysList = Collections.list(extKeys);
                Collections.sort(extKeysList);

                for (int j = 0; j < extKeysList.size(); j++) {
                    String extKey = (String) extKeysList.get(j);
                    Extend ext = (Extend) allExt.get(extKey);

                    String extStatus = ext.getAttributeStaticOrg("status");
                    String extFunctionalStatus = ext.getAttributeStaticOrg("functionalStatus");
                    String extMaintenanceStatus = ext.getAttributeStaticOrg("maintenanceStatus");

                    String extCapacityWithUnit = ext.getCapacityWithUnit();
                    String extArrayID = ext.getArrayID();
                    String extDiskMapInLd = ext.getDiskMapInLd();

                    StringBuffer extTitle = new StringBuffer();
                    extTitle.append("The block information:<br>");

                    if (!"255".equals(extArrayID)) {
                        LogicalDrive ld = (LogicalDrive) ctrl.getArraySet().getAllLogicalDrive().get(
                                extArrayID);

                        extTitle.append("Assigned to ");
                        if (ld != null)
                            extTitle.append(ld.getDeviceID());
                        else
                            extTitle.append("invalid Logical Drive");
                        extTitle.append("<br>");
                    }

                    if ("0".equals(extFunctionalStatus)) {
                        extTitle.append("Status: Offline<br>");
                    } else if ("1".equals(extFunctionalStatus)) {
                        extTitle.append("Status: Functional<br>");
                    }
                    if ("0".equals(extMaintenanceStatus)) {
                        extTitle.append("Background Activity: None");
                    } else if ("1".equals(extMaintenanceStatus)) {
                        extTitle.append("Background Activity: Synchronization");
                    } else if ("2".equals(extMaintenanceStatus)) {
                        extTitle.append("Background Activity: Rebuild");
                    } else if ("3".equals(extMaintenanceStatus)) {
                        extTitle.append("Background Activity: Migration");
                    } else if ("4".equals(extMaintenanceStatus)) {
                        extTitle.append("Background Activity: Initialization");
                    } else if ("5".equals(extMaintenanceStatus)) {
                        extTitle.append("Background Activity: Redundancy Check");
                    } else if ("6".equals(extMaintenanceStatus)) {
                        extTitle.append("Background Activity: Need Rebuild");
                    }

                    StringBuffer extText = new StringBuffer();
                    Hashtable tmpExt = new Hashtable();
                    tmpExt.put("extID", ext.getExtID());
                    tmpExt.put("capacity", new Long(ext.getCapacity()));
                    tmpExt.put("extTitle", extTitle.toString());

                    if ("0".equals(extStatus)) {
                        extText.append("Free");
                        tmpExt.put("extColor", "gray");
                    } else if ("1".equals(extStatus)) {
                        extText.append("Assigned&nbsp;");
                        if (iRaidLevel == RAIDLEVEL_JBOD) {
                            extText.append("JBOD");
                        } else {
                            extText.append("LD&nbsp;").append(Integer.parseInt(extArrayID) + 1)
                                    .append("-").append(extDiskMapInLd);
                        }

                        if (getLdID().equals(extArrayID)) {
                            tmpExt.put("extColor", "black");
                        } else {
                            tmpExt.put("extColor", "gray");
                        }
                    } else if ("2".equals(extStatus)) {
                        extText.append("Dedicated&nbsp;Spare");
                        tmpExt.put("extColor", "gray");
                    } else if ("3".equals(extStatus)) {
                        extText.append("Global&nbsp;Spare");
                        tmpExt.put("extColor", "gray");
                    } else if ("4".equals(extStatus)) {
                        extText.append("Invalid");
                        tmpExt.put("extColor", "gray");
                    }
                    extText.append("<br>").append(extCapacityWithUnit);
                    tmpExt.put("extText", extText.toString());
                    extList.add(tmpExt);
                }

                Hashtable tmpPd = new Hashtable();
                tmpPd.put("allExtSize", new Integer(allExt.size()));
                tmpPd.put("pdID", pd.getPdID());
                tmpPd.put("pdPortNo", pd.getAttributeOrg("portNumber"));
                tmpPd.put("capacity", new Long(pd.getCapacity()));
                tmpPd.put("capacityGB", pd.getCapacityWithUnit());
                tmpPd.put("extent", extList);
                pdList.add(tmpPd);
            }
        } else if ("2".equals(status) || "3".equals(status)) { // Degraded or
                                                                // Partial
                                                                // Optimal
            long lMinSizOfPdInLD = getMinDriveSize();

            // Candidate disks are visited in sorted id order, and a disk is kept only when one of
            // the tests below sets bUnused.
            Hashtable allPds = ctrl.getPhysicalDriveSet().getAllPhysicalDrive();
            Enumeration pdKeys = allPds.keys();
            List pdKeysList = Collections.list(pdKeys);
            Collections.sort(pdKeysList);

            for (int i = 0; i < pdKeysList.size(); i++) {
                String pdKey = (String) pdKeysList.get(i);
                PhysicalDrive pd = (PhysicalDrive) allPds.get(pdKey);

                List extList = new ArrayList();

                boolean bUnused = false;
                Hashtable allExts = pd.getExtendSet().getAllExtent();
                Enumeration extKeys = allExts.keys();
                List extKeysList = Collections.list(extKeys);
                Collections.sort(extKeysList);

                for (int j = 0; j < extKeysList.size(); j++) {
                    String extKey = (String) extKeysList.get(j);
                    Extend ext = (Extend) allExts.get(extKey);

                    String extStatus = ext.getAttributeStaticOrg("status");
                    String extFunctionalStatus = ext.getAttributeStaticOrg("functionalStatus");
                    String extMaintenanceStatus = ext.getAttributeStaticOrg("maintenanceStatus");

                    String extCapacityWithUnit = ext.getCapacityWithUnit();
                    String extArrayID = ext.getArrayID();
                    String extDiskMapInLd = ext.getDiskMapInLd();

                    StringBuffer extTitle = new StringBuffer();
                    extTitle.append("The block information:<br>");

                    if (!"255".equals(extArrayID)) {
                        Controller ctrl = pd.getController();
                        ArraySet daSet = ctrl.getArraySet();
                        Hashtable allLd = daSet.getAllLogicalDrive();

                        LogicalDrive ld = (LogicalDrive) allLd.get(extArrayID);

                        extTitle.append("Assigned to ");
                        if (ld != null)
                            extTitle.append(ld.getDeviceID());
                        else
                            extTitle.append("invalid Logical Drive");
                        extTitle.append("<br>");
                    }

                    if ("0".equals(extFunctionalStatus)) {
                        extTitle.append("Status: Offline<br>");
                    } else if ("1".equals(extFunctionalStatus)) {
                        extTitle.append("Status: Functional<br>");
                    }
                    if ("0".equals(extMaintenanceStatus)) {
                        extTitle.append("Background Activity: None");
                    } else if ("1".equals(extMaintenanceStatus)) {
                        extTitle.append("Background Activity: Synchronization");
                    } else if ("2".equals(extMaintenanceStatus)) {
                        extTitle.append("Background Activity: Rebuild");
                    } else if ("3".equals(extMaintenanceStatus)) {
                        extTitle.append("Background Activity: Migration");
                    } else if ("4".equals(extMaintenanceStatus)) {
                        extTitle.append("Background Activity: Initialization");
                    } else if ("5".equals(extMaintenanceStatus)) {
                        extTitle.append("Background Activity: Redundancy Check");
                    } else if ("6".equals(extMaintenanceStatus)) {
                        extTitle.append("Background Activity: Need Rebuild");
                    }

                    StringBuffer extText = new StringBuffer();
                    Hashtable tmpExt = new Hashtable();
                    tmpExt.put("extID", ext.getExtID());
                    tmpExt.put("capacity", new Long(ext.getCapacity()));
                    tmpExt.put("extTitle", extTitle.toString());

                    if ("0".equals(extStatus)) {
                        extText.append("Free");
                        if (ext.getCapacity() >= lMinSizOfPdInLD) {
                            bUnused = true;
                            tmpExt.put("extColor", "black");
                        } else {
                            tmpExt.put("extColor", "gray");
                        }
                    } else if ("1".equals(extStatus)) {
                        extText.append("Assigned&nbsp;");
                        if (iRaidLevel == RAIDLEVEL_JBOD) {
                            extText.append("JBOD");
                        } else {
                            extText.append("LD&nbsp;").append(Integer.parseInt(extArrayID) + 1)
                                    .append("-").append(extDiskMapInLd);
                        }

                        if (getLdID().equals(extArrayID)) {
                            bUnused = false;
                            break;
                        }
                        tmpExt.put("extColor", "blue");
                    } else if ("2".equals(extStatus)) {
                        extText.append("Dedicated&nbsp;Spare");
                        // A dedicated spare qualifies only when its arrayID is this drive's ldID
                        // and it is at least the minimum size; other dedicated spares stay orange.
                        if ((ext.getCapacity() >= lMinSizOfPdInLD) && getLdID().equals(extArrayID)) {
                            bUnused = true;
                            tmpExt.put("extColor", "black");
                        } else {
                            tmpExt.put("extColor", "orange");
                        }
                    } else if ("3".equals(extStatus)) {
                        extText.append("Global&nbsp;Spare");
                        // A global spare qualifies for any drive when it is at least the minimum
                        // size; smaller ones stay orange.
                        if (ext.getCapacity() >= lMinSizOfPdInLD) {
                            bUnused = true;
                            tmpExt.put("extColor", "black");
                        } else {
                            tmpExt.put("extColor", "orange");
                        }
                    } else if ("4".equals(extStatus)) {
                        extText.append("Invalid");
                        tmpExt.put("extColor", "gray");
                    }
                    extText.append("<br>").append(extCapacityWithUnit);
                    tmpExt.put("extText", extText.toString());
                    extList.add(tmpExt);
                }

                if (bUnused) {
                    Hashtable tmpPd = new Hashtable();
                    tmpPd.put("allExtSize", new Integer(allExts.size()));
                    tmpPd.put("pdID", pd.getPdID());
                    tmpPd.put("pdPortNo", pd.getAttributeOrg("portNumber"));
                    tmpPd.put("capacity", new Long(pd.getCapacity()));
                    tmpPd.put("capacityGB", pd.getCapacityWithUnit());
                    tmpPd.put("extent", extList);
                    pdList.add(tmpPd);
                }
            }
        }

        // Empty when the status is neither "1", "2" nor "3", for example "0".
        return pdList;
    }

    /**
     * Translated variant of getAllPdCanBeRebuilt with the same branches and candidate rules; idle
     * extents of non-JBOD drives show "Idle", JBOD ones "None".
     */
    public List getAllPdCanBeRebuilt(UserBean userBean) {
        List pdList = new ArrayList();
              
        String status = getStatus();
        int iRaidLevel = Integer.parseInt(getAttributeOrg("raidLevel"));

        if ("1".equals(status)) {
            //--Get All Physical Drives in current Logical Drive
            Hashtable allLdExts = getAllExtent();
            Enumeration ldExtKeys = allLdExts.keys();
            List ldExtKeysList = Collections.list(ldExtKeys);
            Collections.sort(ldExtKeysList);
            for (int k=0; k<ldExtKeysList.size(); k++) {
                String ldExtKey = (String)ldExtKeysList.get(k);
                Extend ldExt = (Extend)allLdExts.get(ldExtKey);
                PhysicalDrive pd = ldExt.getParent();
                
                //--Get All Extents in specified Physical Drive
                List extList = new ArrayList();
                ExtendSet extSet = pd.getExtendSet();
                Hashtable allExt = extSet.getAllExtent();
                Enumeration extKeys = allExt.keys();
                List extKeysList = Collections.list(extKeys);
                Collections.sort(extKeysList);
                for (int j=0; j<extKeysList.size(); j++) {
                    String extKey = (String)extKeysList.get(j);
                    Extend ext = (Extend)allExt.get(extKey);
                    
                    String extStatus = ext.getAttributeStaticOrg("status");
                    String extFunctionalStatus = ext.getAttributeStaticOrg("functionalStatus");
                    String extMaintenanceStatus = ext.getAttributeStaticOrg("maintenanceStatus");
                    String extCapacityWithUnit = ext.getCapacityWithUnit();
                    String extArrayID = ext.getArrayID();
                    String extDiskMapInLd = ext.getDiskMapInLd();
                     
                    //--Set Extent Title Message
                    StringBuffer extTitle = new StringBuffer();
                    extTitle.append(userBean.getMessage("The block information:") + "<br>");
    
                    //--Logical drive info
                    if (!"255".equals(extArrayID)) {
                        LogicalDrive ld = (LogicalDrive)ctrl.getArraySet().getAllLogicalDrive().get(extArrayID);
                        extTitle.append(userBean.getMessage("Assigned to")+"&nbsp;");
                        if (ld != null) {
                            extTitle.append(ld.getDeviceID()); 
                        } else {
                            extTitle.append(userBean.getMessage("Iinvalid Logical Drive"));
                        }
                        extTitle.append("<br>");
                    }
                    //--Status
                    if ("0".equals(extFunctionalStatus)) {
                        extTitle.append(userBean.getMessage("Status")+":&nbsp;"+userBean.getMessage("Offline")+"<br>");
                    } else if ("1".equals(extFunctionalStatus)) {
                        extTitle.append(userBean.getMessage("Status")+":&nbsp;"+userBean.getMessage("Functional")+"<br>");
                    }
                    //--Background Activity
                    if ("0".equals(extMaintenanceStatus)) {
                        //idle or none
                        if (iRaidLevel != RAIDLEVEL_JBOD) {
                            extTitle.append(userBean.getMessage("Background Activity")+": "+userBean.getMessage("Idle"));
                        } else {
                            extTitle.append(userBean.getMessage("Background Activity")+": "+userBean.getMessage("None"));
                        }
                    } else if ("1".equals(extMaintenanceStatus)) {
                        //synchronization
                        extTitle.append(userBean.getMessage("Background Activity")+": "+userBean.getMessage("Synchronization"));
                    } else if ("2".equals(extMaintenanceStatus)) {
                        //rebuilding
                        extTitle.append(userBean.getMessage("Background Activity")+": "+userBean.getMessage("Rebuild"));
                    } else if ("3".equals(extMaintenanceStatus)) {
                        //migrating
                        extTitle.append(userBean.getMessage("Background Activity")+": "+userBean.getMessage("Migration"));
                    } else if ("4".equals(extMaintenanceStatus)) {
                        //initing
                        extTitle.append(userBean.getMessage("Background Activity")+": "+userBean.getMessage("Initialization"));
                    } else if ("5".equals(extMaintenanceStatus)) {
                        //verifying
                        extTitle.append(userBean.getMessage("Background Activity")+": "+userBean.getMessage("Redundancy Check"));
                    } else if ("6".equals(extMaintenanceStatus)) {
                        //need rebuilding
                        extTitle.append(userBean.getMessage("Background Activity")+": "+userBean.getMessage("Need Rebuild"));
                    }
                    
                    //--Set Extent Text Message
                    StringBuffer extText = new StringBuffer();
                    Hashtable tmpExt = new Hashtable();
                    tmpExt.put("extID", ext.getExtID());
                    tmpExt.put("capacity", new Long(ext.getCapacity()));
                    tmpExt.put("extTitle", extTitle.toString());
                    if ("0".equals(extStatus)) {
                        extText.append(userBean.getMessage("Free"));
                        tmpExt.put("extColor", "gray");
                    } else if ("1".equals(extStatus)) {
                        extText.append(userBean.getMessage("Assigned")+"&nbsp;");
                        if(iRaidLevel == RAIDLEVEL_JBOD)extText.append("JBOD");
                        else  extText.append("LD&nbsp;"+(Integer.parseInt(extArrayID)+1)+"-"+extDiskMapInLd);
                        if (getLdID().equals(extArrayID)) {
                            tmpExt.put("extColor", "black");
                        } else {
                            tmpExt.put("extColor", "gray");
                        }
                    } else if ("2".equals(extStatus)) {
                        extText.append(userBean.getMessage("Dedicated Spare"));
                        tmpExt.put("extColor", "gray");
                    } else if ("3".equals(extStatus)) {
                        extText.append(userBean.getMessage("Global Spare"));
                        tmpExt.put("extColor", "gray");
                    } else if ("4".equals(extStatus)) {
                        extText.append(userBean.getMessage("Invalid"));
                        tmpExt.put("extColor", "gray");
                    }
                    extText.append("<br>"+extCapacityWithUnit);
                   
                    //--Keep info new a small Hash, and then insert into extList, return to jsp
                    tmpExt.put("extText", extText.toString());
                    extList.add(tmpExt);
                }
                
                //--Keep info new a small Hash, and then insert into pdList, return to jsp
                Hashtable tmpPd = new Hashtable();
                tmpPd.put("allExtSize", new Integer(allExt.size()));
                tmpPd.put("pdID", pd.getPdID());
                tmpPd.put("pdPortNo", pd.getAttributeOrg("portNumber"));
                tmpPd.put("capacity", new Long(pd.getCapacity()));
                tmpPd.put("capacityGB", pd.getCapacityWithUnit());
                tmpPd.put("extent", extList);
                pdList.add(tmpPd);
            }
            
        } else if ("2".equals(status) || "3".equals(status)) {
            //--Get Min. Capacity in current Logical Drive
            long lMinSizOfPdInLD = getMinDriveSize();
    
            //--Get All Physical Drives
            Hashtable allPds = ctrl.getPhysicalDriveSet().getAllPhysicalDrive();
            Enumeration pdKeys = allPds.keys();
            List pdKeysList = Collections.list(pdKeys);
            Collections.sort(pdKeysList);
            for (int i=0; i<pdKeysList.size(); i++) {
                String pdKey = (String)pdKeysList.get(i);
                PhysicalDrive pd = (PhysicalDrive)allPds.get(pdKey);
                
                //--Get All Extents in specified Physical Drive
                List extList = new ArrayList();
                boolean bUnused = false;
                
                Hashtable allExts = pd.getExtendSet().getAllExtent();
                Enumeration extKeys = allExts.keys();
                List extKeysList = Collections.list(extKeys);
                Collections.sort(extKeysList);
                for (int j=0; j<extKeysList.size(); j++) {
                    String extKey = (String)extKeysList.get(j);
                    Extend ext = (Extend)allExts.get(extKey);
                    
                    String extStatus = ext.getAttributeStaticOrg("status");
                    String extFunctionalStatus = ext.getAttributeStaticOrg("functionalStatus");
                    String extMaintenanceStatus = ext.getAttributeStaticOrg("maintenanceStatus");
                    String extCapacityWithUnit = ext.getCapacityWithUnit();
                    String extArrayID = ext.getArrayID();
                    String extDiskMapInLd = ext.getDiskMapInLd();
                    
                    //--Set Extent Title Message
                    StringBuffer extTitle = new StringBuffer();
                    extTitle.append("The block information:<br>");
    
                    //--Logical drive info
                    if (!"255".equals(extArrayID)) {
                        Controller ctrl = pd.getController();
                        ArraySet daSet = ctrl.getArraySet();
                        Hashtable allLd = daSet.getAllLogicalDrive();
                        LogicalDrive ld = (LogicalDrive)allLd.get(extArrayID);
                        extTitle.append("Assigned to ");
                        if (ld != null) {
                            extTitle.append(ld.getDeviceID()); 
                        } else {
                            extTitle.append("invalid Logical Drive");
                        }
                        extTitle.append("<br>");
                    }
                    //--Status
                    if ("0".equals(extFunctionalStatus)) {
                        extTitle.append("Status: Offline<br>");
                    } else if ("1".equals(extFunctionalStatus)) {
                        extTitle.append("Status: Functional<br>");
                    }
                    //--Background Activity
                    if ("0".equals(extMaintenanceStatus)) {
                        //idle or none
                        if (iRaidLevel != RAIDLEVEL_JBOD) {
                            extTitle.append("Background Activity: Idle");
                        } else {
                            extTitle.append("Background Activity: None");
                        }
                    } else if ("1".equals(extMaintenanceStatus)) {
                        //synchronization
                        extTitle.append("Background Activity: Synchronization");
                    } else if ("2".equals(extMaintenanceStatus)) {
                        //rebuilding
                        extTitle.append("Background Activity: Rebuild");
                    } else if ("3".equals(extMaintenanceStatus)) {
                        //migrating
                        extTitle.append("Background Activity: Migration");
                    } else if ("4".equals(extMaintenanceStatus)) {
                        //initing
                        extTitle.append("Background Activity: Initialization");
                    } else if ("5".equals(extMaintenanceStatus)) {
                        //verifying
                        extTitle.append("Background Activity: Redundancy Check");
                    } else if ("6".equals(extMaintenanceStatus)) {
                        //need rebuilding
                        extTitle.append("Background Activity: Need Rebuild");
                    }
                    
                    //--Set Extent Text Message
                    StringBuffer extText = new StringBuffer();
                    Hashtable tmpExt = new Hashtable();
                    tmpExt.put("extID", ext.getExtID());
                    tmpExt.put("capacity", new Long(ext.getCapacity()));
                    tmpExt.put("extTitle", extTitle.toString());
                    if ("0".equals(extStatus)) { // free
                        extText.append("Free");
                        if (ext.getCapacity() >= lMinSizOfPdInLD) {
                            bUnused = true;
                            tmpExt.put("extColor", "black"); 
                        } else {
                            tmpExt.put("extColor", "gray");
                        }
                    } else if ("1".equals(extStatus)) { // assigned
                        extText.append("Assigned&nbsp;");
                        if(iRaidLevel == RAIDLEVEL_JBOD)extText.append("JBOD");
                        else extText.append("LD&nbsp;"+(Integer.parseInt(extArrayID)+1)+"-"+extDiskMapInLd);
                        if (getLdID().equals(extArrayID)) {
                            bUnused = false;
                            break;
                        } else {
                            tmpExt.put("extColor", "blue");
                        }
                    } else if ("2".equals(extStatus)) {
                        extText.append("Dedicated&nbsp;Spare");
                        if (ext.getCapacity() >= lMinSizOfPdInLD && getLdID().equals(extArrayID)) {
                            bUnused = true;
                            tmpExt.put("extColor", "black");
                        } else {
                            tmpExt.put("extColor", "orange");
                        }
                    } else if ("3".equals(extStatus)) {
                        extText.append("Global&nbsp;Spare");
                        if (ext.getCapacity() >= lMinSizOfPdInLD) {
                            bUnused = true;
                            tmpExt.put("extColor", "black");
                        } else {
                            tmpExt.put("extColor", "orange");
                        }
                    } else if ("4".equals(extStatus)) {
                        extText.append("Invalid");
                        tmpExt.put("extColor", "gray");
                    }
                    
                    extText.append("<br>"+extCapacityWithUnit);
                   
                    //--Keep info new a small Hash, and then insert into extList, return to jsp
                    tmpExt.put("extText", extText.toString());
                    extList.add(tmpExt);
                }
                
                if (bUnused) {
                    //--Keep info new a small Hash, and then insert into pdList, return to jsp
                    Hashtable tmpPd = new Hashtable();
                    tmpPd.put("allExtSize", new Integer(allExts.size()));
                    tmpPd.put("pdID", pd.getPdID());
                    tmpPd.put("pdPortNo", pd.getAttributeOrg("portNumber"));
                    tmpPd.put("capacity", new Long(pd.getCapacity()));
                    tmpPd.put("capacityGB", pd.getCapacityWithUnit());
                    tmpPd.put("extent", extList);
                    pdList.add(tmpPd);
                }
            }
        }
        
        return pdList;
    }
    
    
    /**
     * Lists the disk id of each extent of this drive, sorted as text and joined with "-". A disk
     * holding two extents of this drive appears twice; a drive without extents gives an empty
     * string.
     */
    public String getPDListStr() { // get this Logical Drive's PhysicalDrive string
    	StringBuffer str = new StringBuffer();
    	
    	// Get All Physical Drive List of theLogical Drive
    	ArrayList pdList = new ArrayList();
        Hashtable allExts = getAllExtent();                   // 屬於邏輯設備的所有Extent
        Enumeration extElems = allExts.elements();            // extElems是所有extent的元素
        while (extElems.hasMoreElements()) {                  // 取出extent所在的物理磁盤
            Extend ext = (Extend)extElems.nextElement();        
            PhysicalDrive pd = ext.getParent();
            pdList.add(pd.getPdID());                           // 得到物理磁盤的ID
        }
        Collections.sort(pdList);
        
        // convert pdList to String
        for (int i=0; i<pdList.size(); i++) {
        	str.append((String)pdList.get(i));
        	// Example: ids "3", "0" and "1" give "0-1-3"; the dash is left off after the last id.
        	if (i!=pdList.size()-1) str.append("-");
        }
        
        return str.toString();
    }
    
    /**
     * Whether any PhysicalDrive of this Logical Drive already holds the maximum number of extents.
     * @return
     */
    public boolean isAnyPdWithMaxAllowableExtents() {
        
        Hashtable allExts = getAllExtent();     //屬於這個LogicalDrive的所有Extent
        Enumeration extElems = allExts.elements();
        // The limit is read from the controller once, and each disk is checked once for every
        // extent of this drive it holds.
        int maxExtSize = ctrl.getMaxExtentPerDisk();
        while (extElems.hasMoreElements()) {        
            Extend ext = (Extend)extElems.nextElement();
            PhysicalDrive pd = ext.getParent();
            if (pd.getExtendSet().getAllExtent().size() >= maxExtSize)  // extent count per disk is limited by the controller
                return true;
        }
        return false;
    }
    
    /**
     * With a minimum of 0, any free extent counts, whatever its capacity.
     */
    public int getNumOfAdvailablePDs() {
        return getNumOfAdvailablePDs(0);        
    }
    
    /**
     * Counts per extent of this drive, not per disk: for each such extent, its disk adds one when
     * it has a free extent of at least lSize bytes. A disk holding two extents of this drive can
     * add two.
     */
    public int getNumOfAdvailablePDs(long lSize) {
        int iCnt = 0;
        
        Hashtable allExts = getAllExtent();
        Enumeration extElems = allExts.elements();
        while (extElems.hasMoreElements()) {
            Extend ext = (Extend)extElems.nextElement();
            PhysicalDrive pd = ext.getParent();
            Hashtable allExtsInPd = pd.getExtendSet().getAllExtent();
            Enumeration extElemsInPd = allExtsInPd.elements();
            while (extElemsInPd.hasMoreElements()) {
                Extend extInPd = (Extend)extElemsInPd.nextElement();
                String statusOfExtInPd = extInPd.getStatus();
                if (("0".equals(statusOfExtInPd))                   // extent status 0 is free
                    &&(extInPd.getCapacity()>=lSize)) {
                    iCnt++;
                    break;
                }
            }
        }
        
        return iCnt;
    }
    
    // Minimum size among the physical drives holding this Logical Drive
    public long getMinSizeOfPD() {
        
        // Picks the rule by the position from getPositionOfExt. At position 0 it takes the
        // smallest disk size, where a disk's size is its extent "000" when no other drive shares
        // these disks and its full capacity otherwise. At other positions it sums each disk's
        // extents and prefers the minimum among disks with several extents.
        int iPosition = getPositionOfExt();
        
        Hashtable allExts = getAllExtent();
        Enumeration extElems = allExts.elements();
        // getAnotherIdOfLD returns "" when no other drive's extent lies on this drive's disks, so
        // the capacity of extent "000" is used.
        if (iPosition == 0) {
            String anoArrayID = getAnotherIdOfLD();
            long lTmpSize = Long.MAX_VALUE;
            
            while (extElems.hasMoreElements()) {
                Extend ext = (Extend)extElems.nextElement();
                PhysicalDrive pd = ext.getParent();
                long lSizeOfPD = 0l;
                
                if ("".equals(anoArrayID)) {
                    Hashtable allExtsInPD = pd.getExtendSet().getAllExtent();
                    if(allExtsInPD.size() > 0) {
	                    // Assumes a disk with extents has one keyed "000"; a disk with no extents
	                    // counts as size 0 and so becomes the minimum.
	                    Extend extInPD = (Extend)allExtsInPD.get("000");
	                    long lSizeOfExtInPD = extInPD.getCapacity();
	                    lSizeOfPD = lSizeOfExtInPD;
                    }
                } else {
                    lSizeOfPD = pd.getCapacity();
                }
                
                if (lTmpSize > lSizeOfPD) lTmpSize = lSizeOfPD;
            }
            
            // Long.MAX_VALUE when this drive has no extents, since the loop never runs.
            return lTmpSize;
        } else {
            // Disks with one extent and with several are tracked separately. Example: sums of 500
            // (one extent) and 800 and 700 (several) return 700; with only one-extent disks the
            // smallest of those is returned.
            long lMinSizeAtOneExt = Long.MAX_VALUE, lMinSizeAtManyExts = Long.MAX_VALUE;

            while (extElems.hasMoreElements()) {
                Extend ext = (Extend)extElems.nextElement();
                PhysicalDrive pd = ext.getParent();
                Hashtable allExtsInPD = pd.getExtendSet().getAllExtent();
                Enumeration allExtElemsInPD = allExtsInPD.elements();
                long lSizeOfPD = 0l;
                while (allExtElemsInPD.hasMoreElements()) {
                    Extend extInPD = (Extend)allExtElemsInPD.nextElement();
                    long lSizeOfExtInPD = extInPD.getCapacity();
                    lSizeOfPD = lSizeOfPD + lSizeOfExtInPD;
                }
                
                if (allExtsInPD.size() == 1) {
                    if (lMinSizeAtOneExt > lSizeOfPD) lMinSizeAtOneExt = lSizeOfPD;
                } else {
                    if (lMinSizeAtManyExts > lSizeOfPD) lMinSizeAtManyExts = lSizeOfPD;
                }
            }
            
            if (lMinSizeAtManyExts == Long.MAX_VALUE) {
                return lMinSizeAtOneExt;
            } else {
                return lMinSizeAtManyExts;
            }
        }
    }
    
    /**
     * Parses the extID of whichever extent getAllExtent enumerates first, so "001" gives 1; no
     * extents gives 0. A non-numeric extID throws NumberFormatException.
     */
    public int getPositionOfExt() {
        int iPositionOfExt = 0;
        
        Hashtable allExts = getAllExtent();
        Enumeration extElems = allExts.elements();
        if (extElems.hasMoreElements()) {
            Extend ext = (Extend)extElems.nextElement();
            String extIdInExt = ext.getExtID();
            iPositionOfExt = Integer.parseInt(extIdInExt);
        }
        
        return iPositionOfExt;
    }
    
    /**
     * Needs at least one extent of this drive, since nextElement on an empty table throws. It
     * returns extent "000" of the first enumerated extent's disk, which need not be the extent of
     * this drive.
     */
    public long getSizeOfFirstExtent() {
        Hashtable allExts = getAllExtent();
        Enumeration extElems = allExts.elements();
        Extend ext = (Extend)extElems.nextElement();
        PhysicalDrive pd = ext.getParent();
        Hashtable allExtsInPD = pd.getExtendSet().getAllExtent();
        Extend ext0InPD = (Extend)allExtsInPD.get("000");
        return ext0InPD.getCapacity();
    }
    
    /**
     * Returns the first arrayID found on this drive's disks that is neither "255" nor this drive's
     * id, or "" when there is none. With several other drives, which one is found depends on the
     * enumeration order.
     */
    public String getAnotherIdOfLD() {
        String ldID = getLdID();
        
        Hashtable allExts = getAllExtent();
        Enumeration extElems = allExts.elements();
        while (extElems.hasMoreElements()) {
            Extend extInLD = (Extend)extElems.nextElement();
            PhysicalDrive pdInLD = extInLD.getParent();
            Hashtable allExtsInPD = pdInLD.getExtendSet().getAllExtent();
            Enumeration extElemsInPD = allExtsInPD.elements();
            while (extElemsInPD.hasMoreElements()) {
                Extend extInPD = (Extend)extElemsInPD.nextElement();
                String arrayIdInExtInPD = extInPD.getArrayID();
                if (!"255".equals(arrayIdInExtInPD)) {
                    if (!ldID.equals(arrayIdInExtInPD)) return arrayIdInExtInPD;
                }
            }
        }
        
        return "";
    }
    
    /**
     * Returns the disks, in sorted id order, whose activity is "0" and which have exactly one
     * extent, keyed "000", whose status is "0". A single extent under another key leaves a null
     * that getStatus dereferences.
     */
    public static List getAdvailableIdlePhysicalDrive(Controller ctrl) {
        List pdList = new ArrayList();
        
        Hashtable allPds = ctrl.getPhysicalDriveSet().getAllPhysicalDrive();
        Enumeration pdKeys = allPds.keys();
        List pdKeysList = Collections.list(pdKeys);
        Collections.sort(pdKeysList);
        for (int i=0; i<pdKeysList.size(); i++) {
            String pdKey = (String)pdKeysList.get(i);
            PhysicalDrive pd = (PhysicalDrive)allPds.get(pdKey);
            //get physical drive activity status
            String status = pd.getActivity();
            if("0".equals(status)){ //background idle activities
                Hashtable allExts = pd.getExtendSet().getAllExtent();
                if (allExts.size() == 1) {
                    Extend ext = (Extend)allExts.get("000");
                    String extStatus = ext.getStatus();
                    if ("0".equals(extStatus)) {
                        pdList.add(pd);
                    }
                }
            }
        }
        
        return pdList;
    }
    
    /**
     * Same test as getAdvailableIdlePhysicalDrive, counted without sorting.
     */
    public static int getAdvailableIdlePhysicalDriveCount(Controller ctrl) {
        int iPdCnt = 0;
        
        Hashtable allPds = ctrl.getPhysicalDriveSet().getAllPhysicalDrive();
        Enumeration pdKeys = allPds.keys();
        while (pdKeys.hasMoreElements()) {
            String pdKey = (String)pdKeys.nextElement();
            PhysicalDrive pd = (PhysicalDrive)allPds.get(pdKey);
            //get physical drive activity status
            String status = pd.getActivity();
            if("0".equals(status)){ //background idle
                Hashtable allExts = pd.getExtendSet().getAllExtent();
                if (allExts.size() == 1) {
                    Extend ext = (Extend)allExts.get("000");
                    String extStatus = ext.getStatus();
                    if ("0".equals(extStatus)) {
                        iPdCnt++;
                    }
                }
            }
        }
        
        return iPdCnt;
    }
    
    /**
     * As getAdvailableIdlePhysicalDrive but without the activity test, so busy disks with one free
     * extent are included.
     */
    public static List getAdvailablePhysicalDrive(Controller ctrl) {
        List pdList = new ArrayList();
        
        Hashtable allPds = ctrl.getPhysicalDriveSet().getAllPhysicalDrive();
        Enumeration pdKeys = allPds.keys();
        List pdKeysList = Collections.list(pdKeys);
        Collections.sort(pdKeysList);
        for (int i=0; i<pdKeysList.size(); i++) {
            String pdKey = (String)pdKeysList.get(i);
            PhysicalDrive pd = (PhysicalDrive)allPds.get(pdKey);
            Hashtable allExts = pd.getExtendSet().getAllExtent();
            if (allExts.size() == 1) {
                Extend ext = (Extend)allExts.get("000");
                String extStatus = ext.getStatus();
                if ("0".equals(extStatus)) {
                    pdList.add(pd);
                }
            }
        }
        
        return pdList;
    }
    
    /**
     * Counts disks, not extents: the inner loop stops at the first free extent, so a disk with
     * three free extents adds one.
     */
    public static int getAdvailableExtentCount(Controller ctrl) { // 計算有空閒Extent的PhysicalDrive的數量
        int iExtCnt = 0;
        
        Hashtable allPds = ctrl.getPhysicalDriveSet().getAllPhysicalDrive();
        Enumeration pdKeys = allPds.keys();
        while (pdKeys.hasMoreElements()) {
            String pdKey = (String)pdKeys.nextElement();
            PhysicalDrive pd = (PhysicalDrive)allPds.get(pdKey);
            Hashtable allExts = pd.getExtendSet().getAllExtent();
            Enumeration extKeys = allExts.keys();
            while (extKeys.hasMoreElements()) {
                String extKey = (String)extKeys.nextElement();
                Extend ext = (Extend)allExts.get(extKey);
                String extStatus = ext.getStatus();
                if ("0".equals(extStatus)) {
                    iExtCnt++;
                    break;
                }
            }
        }
        
        return iExtCnt;
    }
    
    /**
     * Count form of getAdvailablePhysicalDrive: disks whose only extent, "000", is free, whatever
     * their activity.
     */
    public static int getAdvailablePhysicalDriveCount(Controller ctrl) {
        int iPdCnt = 0;
        
        Hashtable allPds = ctrl.getPhysicalDriveSet().getAllPhysicalDrive();
        Enumeration pdKeys = allPds.keys();
        while (pdKeys.hasMoreElements()) {
            String pdKey = (String)pdKeys.nextElement();
            PhysicalDrive pd = (PhysicalDrive)allPds.get(pdKey);
            Hashtable allExts = pd.getExtendSet().getAllExtent();
            if (allExts.size() == 1) {
                Extend ext = (Extend)allExts.get("000");
                String extStatus = ext.getStatus();
                if ("0".equals(extStatus)) {
                    iPdCnt++;
                }
            }
        }
        
        return iPdCnt;
    }
    
    public int getUnusedExtentCount() { // 計算不屬於這個LogicalDrive且有足夠大空閒block的物理磁盤數量
        int iExtCnt = 0;
        
        Hashtable allPds = ctrl.getPhysicalDriveSet().getAllPhysicalDrive();
        Enumeration pdKeys = allPds.keys();
        while (pdKeys.hasMoreElements()) {                  // 遍歷控制器的所有物理磁盤
            String pdKey = (String)pdKeys.nextElement();
            PhysicalDrive pd = (PhysicalDrive)allPds.get(pdKey);
            boolean bUnused = false;
            Hashtable allExts = pd.getExtendSet().getAllExtent();
            Enumeration extKeys = allExts.keys();
            while (extKeys.hasMoreElements()) {
                String extKey = (String)extKeys.nextElement();
                Extend ext = (Extend)allExts.get(extKey);
                
                String ldLdID = getLdID();
                // The drive's id and minimum size are read again for every extent; a missing
                // minDriveSize gives 0, which lets any free extent count.
                long ldMinDriveSize = getMinDriveSize();
                String extStatus = ext.getStatus();
                String extLdID = ext.getArrayID();
                long extCapacity = ext.getCapacity();
                
                if ("0".equals(extStatus)) { // block is free
                    if (extCapacity >= ldMinDriveSize) bUnused = true;
                } else {                    // block status is Assigned, dedicated spare, global spare, invalid
                       // Any non-free extent of this drive excludes the disk, even when a large
                       // free extent was seen earlier on it.
                       if (ldLdID.equals(extLdID)) {
                           bUnused = false;
                           break;
                       }
                }
            }
            
            if (bUnused) iExtCnt++;
        }
        
        return iExtCnt;
    }
    
    /**
     * Counts the physical drives not in this Logical Drive that hold a free block, global spare
     * or own dedicated spare at least as large as its minimum drive size.
     * @return
     */
    public int getNumberOfExtentCanBeRebuild() {
        int iExtCnt = 0;
        
        Hashtable allPds = ctrl.getPhysicalDriveSet().getAllPhysicalDrive();
        Enumeration pdKeys = allPds.keys();
        while (pdKeys.hasMoreElements()) {
            String pdKey = (String)pdKeys.nextElement();
            PhysicalDrive pd = (PhysicalDrive)allPds.get(pdKey);
            boolean bUnused = false;
            Hashtable allExts = pd.getExtendSet().getAllExtent();
            Enumeration extKeys = allExts.keys();
            while (extKeys.hasMoreElements()) {
                String extKey = (String)extKeys.nextElement();
                Extend ext = (Extend)allExts.get(extKey);
                
                String ldLdID = getLdID();
                long ldMinDriveSize = getMinDriveSize();
                String extStatus = ext.getStatus();
                String extLdID = ext.getArrayID();
                long extCapacity = ext.getCapacity();
                
                // Free extents and global spares qualify for any drive when large enough.
                if ("0".equals(extStatus) ||"3".equals(extStatus)) {
                    if (extCapacity >= ldMinDriveSize) bUnused = true;
                } else if ("2".equals(extStatus)) { // dedicated spare
                    // A dedicated spare counts only for its own drive; another drive's dedicated
                    // spare neither qualifies nor excludes the disk.
                    if (ldLdID.equals(extLdID)) {
                        if (extCapacity >= ldMinDriveSize) bUnused = true;
                    }
                } else {
                       // Assigned or invalid extents of this drive exclude the disk; those of
                       // other drives are passed over.
                       if (ldLdID.equals(extLdID)) {
                           bUnused = false;
                           break;
                       }
                }
            }
            
            if (bUnused) iExtCnt++;
        }
        
        return iExtCnt;
    }
    
    
    /**
     * Counts disks at least as large as getMinSizeOfPD that have a free extent and whose every
     * non-free extent belongs to the drive returned by getAnotherIdOfLD. An extent of this drive,
     * or of any third drive, excludes the disk.
     */
    public int getNumOfExtInFree() {
      int iExtCnt = 0;
      
      long lMinSizOfPdInLD = getMinSizeOfPD();
      String anotherArrayIdInLD = getAnotherIdOfLD();
      
      Hashtable allPds = ctrl.getPhysicalDriveSet().getAllPhysicalDrive();
      Enumeration pdKeys = allPds.keys();
      while (pdKeys.hasMoreElements()) {
          String pdKey = (String)pdKeys.nextElement();
          PhysicalDrive pd = (PhysicalDrive)allPds.get(pdKey);
          
          long lSizeOfPD = pd.getCapacity();
          // The size test uses the disk's full capacity, not the free extent's; with no extents in
          // this drive the minimum is Long.MAX_VALUE, so every disk is skipped.
          if (lSizeOfPD < lMinSizOfPdInLD) continue;
          
          boolean bUnused = false;
          Hashtable allExts = pd.getExtendSet().getAllExtent();
          Enumeration extKeys = allExts.keys();
          while (extKeys.hasMoreElements()) {
              String extKey = (String)extKeys.nextElement();
              Extend ext = (Extend)allExts.get(extKey);
              
              String extStatus = ext.getStatus();
              String extArrayID = ext.getArrayID();
              
              if ("0".equals(extStatus)) bUnused = true;
              else {
                    if (ldID.equals(extArrayID)) {
                        bUnused = false;
                        break;
                    } else {
                        // When getAnotherIdOfLD found no other drive, any non-free extent fails
                        // this test and excludes the disk.
                        if (!anotherArrayIdInLD.equals(extArrayID)) {
                            bUnused = false;
                            break;
                        }
                    }
              }
          }
          
          if (bUnused) iExtCnt++;
      }
      
      return iExtCnt;
    }    
    
    /**
     * During activity "3" the tab shows unless driveStatus is "0"; otherwise it follows
     * canBeMigrated.
     */
    public boolean showMigrationTab() {
        String activity = getAttributeStaticOrg("driveActivity");
        if ("3".equals(activity)) {
            String status = getAttributeStaticOrg("driveStatus");
            if ("0".equals(status)) {
                return false;
            } else {
                return true;
            }
        } else {
            return canBeMigrated();
        }
    } 
    
    /**
     * driveActivityState "2" shows the tab before anything else is checked; during activity "2" it
     * shows unless driveStatus is "0", and otherwise it follows canBeRebuilt.
     */
    public boolean showRebuildTab() {
        String activity = getAttributeStaticOrg("driveActivity");        
        String driveActivityState = getAttributeStaticOrg("driveActivityState");
        if ("2".equals(driveActivityState)) {
            return true;
        }
        if ("2".equals(activity)) {
            String status = getAttributeStaticOrg("driveStatus");
            if ("0".equals(status)) {
                return false;
            } else {
                return true;
            }
        } else {
            return canBeRebuilt();
        }
        
    }
    
    /**
     * Unlike the other tabs, an active synchronization shows only while driveStatus is "1".
     */
    public boolean showSynchronizationTab() {
        String activity = getAttributeStaticOrg("driveActivity");
        // activity 1 or 5 is a synchronizing state
        if (("1".equals(activity))||(("5".equals(activity)))) {
            String status = getAttributeStaticOrg("driveStatus");
            if ("1".equals(status)) {
                return true;
            } else {
                return false;
            }            
        } else {
            return canBeSynchronized();
        }
    }
    
    /**
     * Shown only while activity is "4" and driveStatus is not "0"; an idle drive never gets this
     * tab, even when canBeInitiated is true.
     */
    public boolean showInitializationTab() {
        String activity = getAttributeStaticOrg("driveActivity");
        if ("4".equals(activity)) {
            String status = getAttributeStaticOrg("driveStatus");
            if ("0".equals(status)) {
                return false;
            } else {
                return true;
            }            
        } else {
            return false;
        }
    }
    
    /**
     * Requires driveStatus "1" and driveActivity "0", then lets the controller's RAIDLevel rules
     * decide from this drive's level, its extent count and the number of usable disks.
     */
    public boolean canBeMigrated() {
        // must be normal
        String driveStatus = getAttributeStaticOrg("driveStatus");
        if (!("1".equals(driveStatus))) {
            return false;
        }
        
        // must be idle
        String driveActivity = getAttributeStaticOrg("driveActivity");
        if (!("0".equals(driveActivity))) {
            return false;
        }

        RAIDLevel objRaidLevel = ctrl.getRAIDLevel();
        
        int raidLevel = Integer.parseInt(getAttributeOrg("raidLevel"));
        int iUnusedExt;
        
        // For SPAN the usable disks are those whose single extent is free; for other levels they
        // are disks with a large enough free extent and no extent of this drive.
        if (raidLevel == RAIDLEVEL_SPAN) {
            iUnusedExt = getAdvailablePhysicalDriveCount(ctrl);
         } else {
            iUnusedExt = getUnusedExtentCount();
        }
            
        int iUsedExt = getAllExtent().size();
        
        // Example: a RAID5 drive with 3 extents and 2 usable disks calls sourceTo(5, 3, 2, 2).
        return objRaidLevel.sourceTo(raidLevel, iUsedExt, iUnusedExt, 2);
    }
    
    /**
     * Requires activity "0" and a level other than RAID0, JBOD or SPAN. A functional drive ("1")
     * always qualifies, and a drive in status "2" or "3" qualifies when at least one disk can take
     * the rebuild.
     */
    public boolean canBeRebuilt() {        
        String activity = getAttributeStaticOrg("driveActivity");
        if (!"0".equals(activity)) return false;
        
        String raidLevel = getAttributeOrg("raidLevel");
        // These are the RAIDLEVEL_RAID0, RAIDLEVEL_JBOD and RAIDLEVEL_SPAN codes in string form.
        if ("0".equals(raidLevel)
            || "10".equals(raidLevel)
            || "8".equals(raidLevel)) {
            return false;
        }

        String status = getAttributeStaticOrg("driveStatus");
        // Any other driveStatus, including "0" or a missing value, falls through to false.
        if ("1".equals(status)) {
            return true;
        } else if ("2".equals(status) || "3".equals(status)) {
            int iExtentCanBeRebuild = getNumberOfExtentCanBeRebuild();
            if (iExtentCanBeRebuild >= 1) {
                return true;
            }
        }
            
        return false;
    }
    
    /**
     * True only for a functional, idle drive whose level is not RAID0, JBOD or SPAN.
     */
    public boolean canBeSynchronized() {
        // only normal array can check consistency
        
        String status = getAttributeStaticOrg("driveStatus");
        if (!"1".equals(status)) {
            return false;
        }
        
        String raidLevel = getAttributeOrg("raidLevel");
        if ("0".equals(raidLevel) 
            ||"10".equals(raidLevel)
            ||"8".equals(raidLevel)) { 
            return false;
        }
        
        String activity = getAttributeStaticOrg("driveActivity");
        if (!"0".equals(activity)) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Same checks as canBeSynchronized except that SPAN ("8") is allowed.
     */
    public boolean canBeInitiated() {
        // only normal array can init
        String status = getAttributeStaticOrg("driveStatus");
        if (!"1".equals(status)) {
            return false;
        }
        
        String raidLevel = getAttributeOrg("raidLevel");
        if ("10".equals(raidLevel) || "0".equals(raidLevel)) {
            return false;
        }
        
        String activity = getAttributeStaticOrg("driveActivity");
        if (!"0".equals(activity)) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Counts the comma-separated entries of drivesMapping after dropping its last character.
     * "0,1,2," gives 3, while "0,1,2" would give 2, because split drops the trailing empty entry.
     * A missing or empty value throws and falls back to the number of extents found.
     */
    public int getExtentCount() { // get how many Extents have in this Logical Drive
        try {
            String drivesMapping = getAttributeOrg("drivesMapping");
            String[] allPdIDs = drivesMapping.substring(0, drivesMapping.length()-1).split(",");
            return allPdIDs.length;
        } catch (Exception e) {
            return getAllExtent().size();
        }       
        
    }
     
    /**
     * Sends identifyStop with an empty XML body; the result is the native return value, or -1 if
     * the call throws.
     */
    public int identifyStop() { // stop locate
        return action("identifyStop", "");
    }

    public int identifyStart() { // start locate
        return action("identifyStart", "");
    }

    /**
     * True when this drive is already being identified, otherwise true only if no other drive with
     * a different disk list has identifyState "1". identifyState must be present on each drive,
     * since equalsIgnoreCase is called on the value read.
     */
    public boolean canBeLocatedLd() {
        ArraySet daSet = ctrl.getArraySet();
        Hashtable allLd = daSet.getAllLogicalDrive();
        Enumeration ldKeys = allLd.keys();
        List ldKeysList = Collections.list(ldKeys);
        
        // An identify already running on this drive keeps locating allowed, so it can be stopped.
        if (this.getAttributeStaticOrg("identifyState").equalsIgnoreCase("1") ) {
            return true;
        }
        for (int m=0; m<ldKeysList.size(); m++) {
            String ldID = (String)ldKeysList.get(m);
            LogicalDrive ld = (LogicalDrive)allLd.get(ldID);
            // same logical drive
            if (this.getPDListStr().equalsIgnoreCase(ld.getPDListStr())) {
                continue;
            }
            if (ld.getAttributeStaticOrg("identifyState").equalsIgnoreCase("1") ) {
                return false;
            }
        }
        return true;
    }
}
