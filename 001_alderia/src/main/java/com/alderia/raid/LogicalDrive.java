package com.alderia.raid;

import com.alderia.raid.util.RAIDLevel;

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

public class LogicalDrive extends PMRaid {

    // Logical drive background activity states
    public static final int STATE_IDLE = 0x00;
    public static final int STATE_SYNCHRONIZING = 0x01;
    public static final int STATE_REBUILDING = 0x02;
    public static final int STATE_MIGRATING = 0x03;
    public static final int STATE_INITIALIZING = 0x04;
    public static final int STATE_REDUNDANCYCHECKING = 0x05;

    // RAID levels
    public static final int RAIDLEVEL_RAID0 = 0;
    public static final int RAIDLEVEL_RAID1 = 1;
    public static final int RAIDLEVEL_RAID5 = 5;
    public static final int RAIDLEVEL_RAID6 = 6;
    public static final int RAIDLEVEL_RAID10 = 16;
    public static final int RAIDLEVEL_JBOD = 10;
    public static final int RAIDLEVEL_RAID50 = 80;
    public static final int RAIDLEVEL_RAID60 = 96;

    // Unique ID for this object and parent container
    private String subID = null;
    private String ctrlID = null;
    private String ldID = null;

    private long bgActStartTime = 0;

    // To construct this object
    public LogicalDrive(String subID, String ctrlID, String ldID) {
        this.subID = subID;
        this.ctrlID = ctrlID;
        this.ldID = ldID;
    }

    // LD status, "0" if not available
    public String getStatus() {
        String status = getAttributeOrg("driveStatus");
        if ((status == null) || (status.length() == 0))
            return "0";
        return status;
    }

    // LD activity
    public String getActivity() {
        return getAttributeOrg("driveActivity");
    }

    public String getActivityState() {
        return getAttributeOrg("driveActivityState");
    }

    // Logical Drive Device ID
    public String getDeviceID() {
        return getAttributeOrg("driveName");
    }

    // Min drive size, 0 if not available
    public long getMinDriveSize() {
        try {
            return Long.parseLong(getAttributeOrg("minDriveSize"));
        } catch (Exception e) {
            return 0;
        }
    }

    // Return the logical drive ID
    public String getLdID() {
        return this.ldID;
    }

    // Internal method for refresh
    public void refresh() {
        attributeRefresh();
    }

    public void bgActStart() {

    }

    // Background activity start time as local time, null if not available
    public String getBgActStartTime() {
        try {
            String bgaStartTime = this.getAttributeOrg("bgaStartTime");
            // bgActStartTime is written even when the value is 10000 or less, so
            // getBgActElapsedTime then measures from that small value rather than from the last
            // good start time.
            bgActStartTime = Long.parseLong(bgaStartTime);

            // Values of 10000 or less are treated as no start time and return null; larger values
            // are read as epoch seconds and scaled to milliseconds.
            if (bgActStartTime <= 10000)
                return null;
            bgActStartTime *= (long) 1000;

        } catch (Exception e) {
            return null;
        }

        TimeZone localTimeZone = TimeZone.getDefault();

        // account for time zone
        bgActStartTime -= localTimeZone.getRawOffset();

        // account for daylight saving time
        if (localTimeZone.inDaylightTime(new Date(bgActStartTime)))
            bgActStartTime -= localTimeZone.getDSTSavings();

        SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

        return (dateFmt.format(new Date(bgActStartTime)));
    }

    // Background activity elapsed time as h:m:s
    public String getBgActElapsedTime() {
        long elapsedSec, elapsedMin, elapsedHur, tmpTime;
        Calendar now = Calendar.getInstance();
        long nowTime = now.getTimeInMillis();
        long bgActElapsedTime = nowTime - bgActStartTime;

        // A start time in the future makes the difference negative; it is logged and clamped to 0
        // so the output reads 0:0:0.
        if (bgActElapsedTime < 0) {
            System.out.println("------------- :" + bgActElapsedTime);
            bgActElapsedTime = 0;
        }

        // snap elapsed seconds from MSecond
        tmpTime = bgActElapsedTime / 1000;
        elapsedSec = tmpTime % 60;

        // snap elapsed minute from elapsed seconds
        tmpTime = tmpTime / 60;
        elapsedMin = tmpTime % 60;

        // snap elapsed hours from elapsed minutes
        tmpTime = tmpTime / 60;
        elapsedHur = tmpTime;

        return elapsedHur + ":" + elapsedMin + ":" + elapsedSec;

    }

    /**
     * Formats a byte count using decimal units (1000, not 1024) with two fixed decimals. Beyond GB
     * everything is shown as TB, so no PB unit is ever produced.
     */
    public String computeCapacityWithUnit(long capacity) {
        StringBuffer capacityWithUnit = new StringBuffer();
        long tmpCapacity = capacity, tmpCapacity1, tmpCapacity2;
        DecimalFormat numFrm = new DecimalFormat("0.00");

        // Each step divides by 1000 to choose the unit. The printed value is then worked out from
        // the full capacity, truncated to hundredths before the two-decimal format is applied.
        tmpCapacity1 = tmpCapacity;
        tmpCapacity2 = tmpCapacity1 / 1000L;
        if (tmpCapacity2 == 0)
            return (capacityWithUnit.append(Long.toString(tmpCapacity)).append(" B").toString());

        tmpCapacity1 = tmpCapacity2;
        tmpCapacity2 = tmpCapacity1 / 1000L;
        if (tmpCapacity2 == 0)
            return (capacityWithUnit.append(numFrm.format(tmpCapacity / 10L / 100.0)).append(" KB")
                    .toString());

        tmpCapacity1 = tmpCapacity2;
        tmpCapacity2 = tmpCapacity1 / 1000L;
        if (tmpCapacity2 == 0)
            return (capacityWithUnit.append(numFrm.format(tmpCapacity / 10000L / 100.0)).append(" MB")
                    .toString());

        tmpCapacity1 = tmpCapacity2;
        tmpCapacity2 = tmpCapacity1 / 1000L;
        if (tmpCapacity2 == 0)
            return (capacityWithUnit.append(numFrm.format(tmpCapacity / 10000000L / 100.0)).append(
                    " GB").toString());

        // 2500000000000 divided by 10^10 gives 250, which prints as "2.50 TB".
        return (capacityWithUnit.append(numFrm.format(tmpCapacity / 10000000000L / 100.0)).append(
                " TB").toString());
    }

    // Called by getAttribute()/setAttribute()/action()
    private native int apiGetAttribute(String subID, String ctrlID, String ldID, Hashtable nameSet);

    private native int apiSetAttribute(String subID, String ctrlID, String ldID, Hashtable nameSet);

    private native int apiAction(String subID, String ctrlID, String ldID, String name,
            String xmlAction);

    // API: Get the info according to specified name
    public int getAttribute(Hashtable nameSet) {
        return apiGetAttribute(subID, ctrlID, ldID, nameSet);
    }

    // API: Set the value
    public int setAttribute(Hashtable nameSet) {
        return apiSetAttribute(subID, ctrlID, ldID, nameSet);
    }

    public int action(String name, String xmlAction) {
        try {
            return apiAction(subID, ctrlID, ldID, name, xmlAction);
        } catch (Exception ioe) {
            return -1;
        }
    }

    /**
     * Before the extent map in xmlAction is used, each listed physical drive's extent is split at
     * an offset equal to the size of extent 000 of this drive's first member. The extent attribute
     * is then renumbered to this drive's position, and the rewritten XML is returned.
     */
    private StringBuffer splitExtentMapToPD(String xmlAction) throws IOException {
        StringBuffer newExtList = new StringBuffer();
        int iPositionOfExtInLD = getPositionOfExt();
        long lSizeOfFirstExtInLD = getSizeOfFirstExtent();
        // Converts bytes to 512-byte sectors, rounding up. For example, 1000 bytes gives 2
        // sectors.
        long lOffset = (lSizeOfFirstExtInLD + 511) / 512;

        Controller ctrl = getController();
        Hashtable allPDs = ctrl.getPhysicalDriveSet().getAllPhysicalDrive();

        Document doc = null;
        Element rootTag = null;
        try {
            ByteArrayInputStream inActXML = new ByteArrayInputStream(xmlAction.getBytes());
            SAXBuilder builder = new SAXBuilder();
            builder.setIgnoringElementContentWhitespace(true);
            doc = builder.build(inActXML);
            rootTag = doc.getRootElement();

        } catch (Exception e) {
            System.out.println("Build actionXML failed: " + e.toString());
            newExtList.append(xmlAction);
            return newExtList;
        }

        int maxExtentPerDisk = ctrl.getMaxExtentPerDisk();
        List tagAllAttrs = rootTag.getChildren("attribute");
        for (int i = 0; i < tagAllAttrs.size(); i++) {
            Element tagAttr = (Element) tagAllAttrs.get(i);
            String name = tagAttr.getAttributeValue("name");
            if ("physicalDrive".equals(name)) {
                String pdIdInExt = tagAttr.getAttributeValue("value");
                String extIdInExt = tagAttr.getAttributeValue("extent");
                PhysicalDrive pdOfExt = (PhysicalDrive) allPDs.get(pdIdInExt);
                Hashtable allExtsInPdOfExt = pdOfExt.getExtendSet().getAllExtent();
                // A split adds an extent, so drives already at the controller's per-disk extent
                // limit are skipped and their map entry is left as it is.
                if (allExtsInPdOfExt.size() < maxExtentPerDisk) {
                    Extend extInPdOfExt = (Extend) allExtsInPdOfExt.get(extIdInExt);

                    // extent split
                    StringBuffer actBuf = new StringBuffer(
                            "<?xml version='1.0' encoding='iso-8859-1'?>");
                    actBuf.append("<action name='extentSplit'>");
                    actBuf.append("<attribute name='offset' value='" + lOffset + "'/>");
                    actBuf.append("</action>");
                    int rtn = extInPdOfExt.action("extentSplit", actBuf.toString());
                    // The entry is repointed only when the split reports 0. A failed split leaves
                    // the original extent ID in the map.
                    if (rtn == 0) {
                        tagAttr.setAttribute("extent", Integer.toString(iPositionOfExtInLD));
                    }
                }
            }
        }

        XMLOutputter outp = new XMLOutputter();
        ByteArrayOutputStream tmpOut = new ByteArrayOutputStream();
        outp.output(doc, tmpOut);
        newExtList.append(tmpOut.toString());
        return newExtList;
    }

    /**
     * Collects every extent on the controller whose array ID matches this drive. Keys take the
     * form "pdID*extID", so extents on different drives with the same ID do not collide.
     */
    public Hashtable getAllExtent() {
        Hashtable allExt = new Hashtable();

        PhysicalDriveSet pdSet = ctrl.getPhysicalDriveSet();
        Hashtable allPd = pdSet.getAllPhysicalDrive();
        Enumeration pdKeys = allPd.keys();

        while (pdKeys.hasMoreElements()) {
            String pdKey = (String) pdKeys.nextElement();
            PhysicalDrive pd = (PhysicalDrive) allPd.get(pdKey);

            ExtendSet extSet = pd.getExtendSet();
            Hashtable allExtExt = extSet.getAllExtent();

            Enumeration extKeys = allExtExt.keys();
            while (extKeys.hasMoreElements()) {
                String extKey = (String) extKeys.nextElement();
                Extend ext = (Extend) allExtExt.get(extKey);
                if (ldID.equals(ext.getArrayID()))
                    allExt.put(ext.getPdID() + "*" + ext.getExtID(), ext);
            }
        }
        return allExt;
    }

    /**
     * The same collection as getAllExtent, but it keeps only extents whose status is "1"
     * (assigned).
     */
    public Hashtable getAllExtentsRealAssigned() {
        Hashtable allExt = new Hashtable();

        PhysicalDriveSet pdSet = ctrl.getPhysicalDriveSet();
        Hashtable allPd = pdSet.getAllPhysicalDrive();
        Enumeration pdKeys = allPd.keys();

        while (pdKeys.hasMoreElements()) {
            String pdKey = (String) pdKeys.nextElement();
            PhysicalDrive pd = (PhysicalDrive) allPd.get(pdKey);

            ExtendSet extSet = pd.getExtendSet();
            Hashtable allExtExt = extSet.getAllExtent();

            Enumeration extKeys = allExtExt.keys();
            while (extKeys.hasMoreElements()) {
                String extKey = (String) extKeys.nextElement();
                Extend ext = (Extend) allExtExt.get(extKey);
                String extStatus = ext.getStatus();
                if (ldID.equals(ext.getArrayID()) && extStatus.equals("1"))
                    allExt.put(ext.getPdID() + "*" + ext.getExtID(), ext);
            }
        }
        return allExt;
    }

    /**
     * Builds display rows for each physical drive holding an extent of this drive. A drive appears
     * once for each of its extents in this drive, so a drive holding two extents yields two rows.
     */
    public List getAllPdInLd() {
        List pdList = new ArrayList();

        int iRaidLevel = Integer.parseInt(getAttributeOrg("raidLevel"));

        Hashtable allLdExts = getAllExtent();
        Enumeration ldExtKeys = allLdExts.keys();
        // Keys are sorted so that the drive rows and their extent cells come out in a stable
        // order; Hashtable enumeration order is not defined.
        List ldExtKeysList = Collections.list(ldExtKeys);
        Collections.sort(ldExtKeysList);

        for (int i = 0; i < ldExtKeysList.size(); i++) {
            String ldExtKey = (String) ldExtKeysList.get(i);
            Extend ldExt = (Extend) allLdExts.get(ldExtKey);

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

                // An array ID of "255" means the extent belongs to no logical drive, so no
                // "Assigned to" line is added.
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
                if ("0".equals(extStatus)) {
                    extText.append("Free");
                    tmpExt.put("extColor", "black");
                } else if ("1".equals(extStatus)) {
                    extText.append("Assigned&nbsp;");

                    if (iRaidLevel == RAIDLEVEL_JBOD) {
                        extText.append("JBOD");
                    } else {
                        // The label shows the array ID plus one, so array "0" appears as "LD 1".
                        // The array ID must be numeric here or parseInt throws.
                        extText.append("LD&nbsp;").append(Integer.parseInt(extArrayID) + 1).append(
                                "-").append(extDiskMapInLd);
                    }

                    if (getLdID().equals(extArrayID)) {
                        tmpExt.put("extColor", "green");

                        // When minDriveSize is missing, parseInt throws and is swallowed here. The
                        // cell then has no Used or Unused lines and no usedCapacity key.
                        try {
                            extTitle.append("<br>Capacity: ").append(extCapacityWithUnit);

                            String ldMinDriveSize = getAttributeOrg("minDriveSize");
                            long lLdMinDriveSize = Long.parseLong(ldMinDriveSize);
                            long lExtCapacity = ext.getCapacity();
                            long lUnusedCapacity = lExtCapacity - lLdMinDriveSize;

                            String usedCapacityGB = computeCapacityWithUnit(lLdMinDriveSize);
                            String unusedCapacityGB = computeCapacityWithUnit(lUnusedCapacity);

                            tmpExt.put("usedCapacity", new Long(lLdMinDriveSize));
                            // The key is named in MB, but it holds the unit-formatted string from
                            // computeCapacityWithUnit.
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
                extText.append("<br>").append(extCapacityWithUnit);

                tmpExt.put("extText", extText.toString());
                tmpExt.put("extTitle", extTitle.toString());
                extList.add(tmpExt);
            }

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
     * Returns the drives with at least one free extent that hold no extent of this drive; the rows
     * are ordered by sorted physical drive key.
     */
    public List getAllPdNotInLd() {
        List pdList = new ArrayList();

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

                // A free extent marks the drive as a candidate. Meeting an extent of this drive
                // clears the flag and stops the scan, which leaves extList partial, but that list
                // is dropped with the drive. A free extent that follows a foreign-assigned one
                // still counts.
                if ("0".equals(extStatus)) {
                    bUnused = true;
                } else if (getLdID().equals(extArrayID)) {
                    bUnused = false;
                    break;
                }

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
                    // Free extents smaller than this drive's minimum size are shown gray, because
                    // they cannot take a member of it.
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
     * Lists drives that could be added to this drive in a migration. A drive qualifies only
     * through a free extent of at least minDriveSize, and any extent already in this drive
     * excludes it.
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

                    // This check runs after the label text is built but before the cell is added.
                    // The break drops the current cell, and the whole drive is skipped.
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
     * The candidate set depends on status. When the drive is functional ("1"), it lists its own
     * member drives, with the current members shown black. When it is degraded or partial ("2" or
     * "3"), it lists other drives whose free, global-spare or own dedicated-spare extent is large
     * enough. Any other status returns an empty list.
     */
    public List getAllPdCanBeRebuilt() {
        List pdList = new ArrayList();

        String status = getStatus();

        int iRaidLevel = Integer.parseInt(getAttributeOrg("raidLevel"));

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
                        // A dedicated spare counts only when it is dedicated to this drive (its
                        // array ID equals ldID) and is large enough.
                        if ((ext.getCapacity() >= lMinSizOfPdInLD) && getLdID().equals(extArrayID)) {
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

        return pdList;
    }

    public int getNumOfAdvailablePDs() {
        return getNumOfAdvailablePDs(0);
    }

    /**
     * Counts the member extents of this drive whose physical drive also holds a free extent of at
     * least lSize. A drive holding two member extents is counted twice.
     */
    public int getNumOfAdvailablePDs(long lSize) {
        int iCnt = 0;

        Hashtable allExts = getAllExtent();
        Enumeration extElems = allExts.elements();
        while (extElems.hasMoreElements()) {
            Extend ext = (Extend) extElems.nextElement();
            PhysicalDrive pd = ext.getParent();

            Hashtable allExtsInPd = pd.getExtendSet().getAllExtent();
            Enumeration extElemsInPd = allExtsInPd.elements();
            while (extElemsInPd.hasMoreElements()) {
                Extend extInPd = (Extend) extElemsInPd.nextElement();
                String statusOfExtInPd = extInPd.getStatus();
                if ("0".equals(statusOfExtInPd) && extInPd.getCapacity() >= lSize) {
                    iCnt += 1;
                    break;
                }
            }
        }

        return iCnt;
    }

    /**
     * Returns the smallest size a physical drive needs for this drive's layout. When the first
     * member extent has ID 0, the size comes from extent 000, or from the whole drive if the
     * member drives are shared with another array. Otherwise it is the minimum of the summed
     * extent sizes, and drives split into several extents take priority over single-extent drives.
     */
    public long getMinSizeOfPD() {
        int iPosition = getPositionOfExt();

        Hashtable allExts = getAllExtent();
        Enumeration extElems = allExts.elements();
        // "First" here is whichever extent the Hashtable enumerates first. The position is
        // reliable only when every member extent carries the same ID.
        if (iPosition == 0) { // Type 1
            String anoArrayID = getAnotherIdOfLD();
            long lTmpSize = Long.MAX_VALUE;
            while (extElems.hasMoreElements()) {
                Extend ext = (Extend) extElems.nextElement();
                PhysicalDrive pd = ext.getParent();

                long lSizeOfPD = 0;
                if ("".equals(anoArrayID)) {
                    Hashtable allExtsInPD = pd.getExtendSet().getAllExtent();
                    if (allExtsInPD.size() > 0) {
                        // Assumes the drive has an extent keyed "000" whenever it has any extents
                        // at all; otherwise extInPD is null and this throws.
                        Extend extInPD = (Extend) allExtsInPD.get("000");
                        long lSizeOfExtInPD = extInPD.getCapacity();
                        lSizeOfPD = lSizeOfExtInPD;
                    }
                } else {
                    lSizeOfPD = pd.getCapacity();
                }

                if (lTmpSize > lSizeOfPD)
                    lTmpSize = lSizeOfPD;
            }
            // With no member extents the loop never runs, and Long.MAX_VALUE is returned.
            return lTmpSize;
        } else { // Type 2
            long lMinSizeAtOneExt = Long.MAX_VALUE;
            long lMinSizeAtManyExts = Long.MAX_VALUE;

            while (extElems.hasMoreElements()) {
                Extend ext = (Extend) extElems.nextElement();
                PhysicalDrive pd = ext.getParent();

                Hashtable allExtsInPD = pd.getExtendSet().getAllExtent();
                Enumeration allExtElemsInPD = allExtsInPD.elements();
                long lSizeOfPD = 0;
                while (allExtElemsInPD.hasMoreElements()) {
                    Extend extInPD = (Extend) allExtElemsInPD.nextElement();
                    long lSizeOfExtInPD = extInPD.getCapacity();
                    lSizeOfPD += lSizeOfExtInPD;
                }

                if (allExtsInPD.size() == 1) {
                    if (lMinSizeAtOneExt > lSizeOfPD)
                        lMinSizeAtOneExt = lSizeOfPD;
                } else {
                    if (lMinSizeAtManyExts > lSizeOfPD)
                        lMinSizeAtManyExts = lSizeOfPD;
                }
            }

            // MAX_VALUE marks that no multi-extent drive was seen, so the single-extent minimum is
            // used. That minimum can itself be MAX_VALUE when there are no members.
            if (lMinSizeAtManyExts == Long.MAX_VALUE) {
                return lMinSizeAtOneExt;
            } else {
                return lMinSizeAtManyExts;
            }
        }
    }

    /**
     * Parses the ID of an arbitrary member extent as a number. With no members it returns 0, the
     * same value as a real extent "000".
     */
    public int getPositionOfExt() {
        int iPositionOfExt = 0;
        Hashtable allExts = getAllExtent();
        Enumeration extElems = allExts.elements();
        if (extElems.hasMoreElements()) {
            Extend ext = (Extend) extElems.nextElement();
            String extIdInExt = ext.getExtID();
            iPositionOfExt = Integer.parseInt(extIdInExt);
        }
        return iPositionOfExt;
    }

    /**
     * Throws if this drive has no extents, because nextElement is called without a check. Extent
     * 000 must also exist on the first member's physical drive.
     */
    public long getSizeOfFirstExtent() {
        Hashtable allExts = getAllExtent();
        Enumeration extElems = allExts.elements();
        Extend ext = (Extend) extElems.nextElement();
        PhysicalDrive pd = ext.getParent();

        Hashtable allExtsInPD = pd.getExtendSet().getAllExtent();
        Extend ext0InPD = (Extend) allExtsInPD.get("000");
        return ext0InPD.getCapacity();
    }

    /**
     * Returns the first other array, not "255" and not this one, found on any member's physical
     * drive, or "" if the members are not shared. Which array is returned when there are several
     * depends on Hashtable order.
     */
    public String getAnotherIdOfLD() {
        String ldID = getLdID();

        Hashtable allExts = getAllExtent();
        Enumeration extElems = allExts.elements();
        while (extElems.hasMoreElements()) {
            Extend extInLD = (Extend) extElems.nextElement();
            PhysicalDrive pdInLD = extInLD.getParent();

            Hashtable allExtsInPD = pdInLD.getExtendSet().getAllExtent();
            Enumeration extElemsInPD = allExtsInPD.elements();
            while (extElemsInPD.hasMoreElements()) {
                Extend extInPD = (Extend) extElemsInPD.nextElement();
                String arrayIdInExtInPD = extInPD.getArrayID();
                if (!"255".equals(arrayIdInExtInPD) && (!ldID.equals(arrayIdInExtInPD))) {
                    return arrayIdInExtInPD;
                }
            }
        }
        return "";
    }

    // //////////////////////////////////////////////
    // Static
    // //////////////////////////////////////////////

    // All idle unused Pds
    public static List getAdvailableIdlePhysicalDrive(Controller ctrl) {
        List pdList = new ArrayList();

        Hashtable allPds = ctrl.getPhysicalDriveSet().getAllPhysicalDrive();
        Enumeration pdKeys = allPds.keys();
        List pdKeysList = Collections.list(pdKeys);
        Collections.sort(pdKeysList);

        for (int i = 0; i < pdKeysList.size(); i++) {
            String pdKey = (String) pdKeysList.get(i);
            PhysicalDrive pd = (PhysicalDrive) allPds.get(pdKey);

            String status = pd.getActivity();
            if (!"0".equals(status))
                continue;

            Hashtable allExts = pd.getExtendSet().getAllExtent();
            if (allExts.size() == 1) {
                Extend ext = (Extend) allExts.get("000");
                String extStatus = ext.getStatus();
                if ("0".equals(extStatus)) {
                    pdList.add(pd);
                }
            }
        }

        return pdList;
    }

    // The number of all idle unused Pds
    public static int getAdvailableIdlePhysicalDriveCount(Controller ctrl) {
        int iPdCnt = 0;

        Hashtable allPds = ctrl.getPhysicalDriveSet().getAllPhysicalDrive();
        Enumeration pdKeys = allPds.keys();
        while (pdKeys.hasMoreElements()) {
            String pdKey = (String) pdKeys.nextElement();
            PhysicalDrive pd = (PhysicalDrive) allPds.get(pdKey);

            String status = pd.getActivity();
            if (!"0".equals(status))
                continue;

            Hashtable allExts = pd.getExtendSet().getAllExtent();
            if (allExts.size() == 1) {
                Extend ext = (Extend) allExts.get("000");
                String extStatus = ext.getStatus();
                if ("0".equals(extStatus)) {
                    iPdCnt++;
                }
            }
        }

        return iPdCnt;
    }

    // All Unused Pds
    public static List getAdvailablePhysicalDrive(Controller ctrl) {
        List pdList = new ArrayList();

        Hashtable allPds = ctrl.getPhysicalDriveSet().getAllPhysicalDrive();
        Enumeration pdKeys = allPds.keys();
        List pdKeysList = Collections.list(pdKeys);
        Collections.sort(pdKeysList);

        for (int i = 0; i < pdKeysList.size(); i++) {
            String pdKey = (String) pdKeysList.get(i);
            PhysicalDrive pd = (PhysicalDrive) allPds.get(pdKey);

            Hashtable allExts = pd.getExtendSet().getAllExtent();
            if (allExts.size() == 1) {
                Extend ext = (Extend) allExts.get("000");
                String extStatus = ext.getStatus();
                if ("0".equals(extStatus)) {
                    pdList.add(pd);
                }
            }
        }

        return pdList;
    }

    // The number of Pds having at least one free extent
    public static int getAdvailableExtentCount(Controller ctrl) {
        int iExtCnt = 0;

        Hashtable allPds = ctrl.getPhysicalDriveSet().getAllPhysicalDrive();
        Enumeration pdKeys = allPds.keys();
        while (pdKeys.hasMoreElements()) {
            String pdKey = (String) pdKeys.nextElement();
            PhysicalDrive pd = (PhysicalDrive) allPds.get(pdKey);

            Hashtable allExts = pd.getExtendSet().getAllExtent();
            Enumeration extKeys = allExts.keys();
            while (extKeys.hasMoreElements()) {
                String extKey = (String) extKeys.nextElement();
                Extend ext = (Extend) allExts.get(extKey);

                String extStatus = ext.getStatus();
                if ("0".equals(extStatus)) {
                    iExtCnt += 1;
                    break;
                }
            }
        }

        return iExtCnt;
    }

    // The number of Unused Pds
    public static int getAdvailablePhysicalDriveCount(Controller ctrl) {
        int iPdCnt = 0;

        Hashtable allPds = ctrl.getPhysicalDriveSet().getAllPhysicalDrive();
        Enumeration pdKeys = allPds.keys();
        while (pdKeys.hasMoreElements()) {
            String pdKey = (String) pdKeys.nextElement();
            PhysicalDrive pd = (PhysicalDrive) allPds.get(pdKey);

            Hashtable allExts = pd.getExtendSet().getAllExtent();
            if (allExts.size() == 1) {
                Extend ext = (Extend) allExts.get("000");
                String extStatus = ext.getStatus();
                if ("0".equals(extStatus)) {
                    iPdCnt++;
                }
            }
        }

        return iPdCnt;
    }

    // Number of Pds outside this Logical Drive with a free extent large enough for it
    public int getUnusedExtentCount() {
        int iExtCnt = 0;

        Hashtable allPds = ctrl.getPhysicalDriveSet().getAllPhysicalDrive();
        Enumeration pdKeys = allPds.keys();
        while (pdKeys.hasMoreElements()) {
            String pdKey = (String) pdKeys.nextElement();
            PhysicalDrive pd = (PhysicalDrive) allPds.get(pdKey);

            boolean bUnused = false;
            Hashtable allExts = pd.getExtendSet().getAllExtent();
            Enumeration extKeys = allExts.keys();
            while (extKeys.hasMoreElements()) {
                String extKey = (String) extKeys.nextElement();
                Extend ext = (Extend) allExts.get(extKey);

                // This drive's ID and minimum size are read again for every extent;
                // getMinDriveSize parses the attribute on each call.
                String ldLdID = getLdID();
                long ldMinDriveSize = getMinDriveSize();
                String extStatus = ext.getStatus();
                String extLdID = ext.getArrayID();
                long extCapacity = ext.getCapacity();
                // The flag is set by a free extent and cleared by a member of this drive. Extents
                // of other arrays leave it as it is, so the result can depend on Hashtable order.
                if ("0".equals(extStatus)) {
                    if (extCapacity >= ldMinDriveSize)
                        bUnused = true;
                } else if (ldLdID.equals(extLdID)) {
                    bUnused = false;
                    break;
                }
            }
            if (bUnused) {
                iExtCnt++;
            }
        }
        return iExtCnt;
    }

    // Number of Pds whose free or spare extent can be used to Rebuild
    public int getNumberOfExtentCanBeRebuild() {
        int iExtCnt = 0;

        Hashtable allPds = ctrl.getPhysicalDriveSet().getAllPhysicalDrive();
        Enumeration pdKeys = allPds.keys();
        while (pdKeys.hasMoreElements()) {
            String pdKey = (String) pdKeys.nextElement();
            PhysicalDrive pd = (PhysicalDrive) allPds.get(pdKey);

            boolean bUnused = false;
            Hashtable allExts = pd.getExtendSet().getAllExtent();
            Enumeration extKeys = allExts.keys();
            while (extKeys.hasMoreElements()) {
                String extKey = (String) extKeys.nextElement();
                Extend ext = (Extend) allExts.get(extKey);

                String ldLdID = getLdID();
                long ldMinDriveSize = getMinDriveSize();
                String extStatus = ext.getStatus();
                String extLdID = ext.getArrayID();
                long extCapacity = ext.getCapacity();
                // Free extents and global spares ("3") count when they are large enough. Dedicated
                // spares ("2") count only when dedicated to this drive.
                if ("0".equals(extStatus) || "3".equals(extStatus)) {
                    if (extCapacity >= ldMinDriveSize)
                        bUnused = true;
                } else if ("2".equals(extStatus) && (ldLdID.equals(extLdID))) {
                    if (extCapacity >= ldMinDriveSize)
                        bUnused = true;
                } else if (ldLdID.equals(extLdID)) {
                    bUnused = false;
                    break;
                }
            }
            if (bUnused) {
                iExtCnt++;
            }
        }
        return iExtCnt;
    }

    // Type 2
    public int getNumOfExtInFree() {
        int iExtCnt = 0;

        long lMinSizOfPdInLD = getMinSizeOfPD();
        String anotherArrayIdInLD = getAnotherIdOfLD();

        Hashtable allPds = ctrl.getPhysicalDriveSet().getAllPhysicalDrive();
        Enumeration pdKeys = allPds.keys();
        while (pdKeys.hasMoreElements()) {
            String pdKey = (String) pdKeys.nextElement();
            PhysicalDrive pd = (PhysicalDrive) allPds.get(pdKey);

            long lSizeOfPD = pd.getCapacity();
            // Drives smaller than the minimum for this layout are skipped before their extents are
            // examined.
            if (lSizeOfPD < lMinSizOfPdInLD)
                continue;

            boolean bUnused = false;
            Hashtable allExts = pd.getExtendSet().getAllExtent();
            Enumeration extKeys = allExts.keys();
            while (extKeys.hasMoreElements()) {
                String extKey = (String) extKeys.nextElement();
                Extend ext = (Extend) allExts.get(extKey);

                String extStatus = ext.getStatus();
                String extArrayID = ext.getArrayID();

                if ("0".equals(extStatus)) {
                    bUnused = true;
                } else if (ldID.equals(extArrayID)) {
                    bUnused = false;
                    break;
                } else if (!anotherArrayIdInLD.equals(extArrayID)) {
                    bUnused = false;
                    break;
                }
            }

            if (bUnused)
                iExtCnt += 1;
        }

        return iExtCnt;
    }

    public boolean showMigrationTab() {
        String activity = getAttributeStaticOrg("driveActivity");

        // While a migration is running, the tab stays visible unless the drive is offline;
        // otherwise it depends on whether a migration could start.
        if ("3".equals(activity)) // migration
        {
            String status = getAttributeStaticOrg("driveStatus");
            if ("0".equals(status)) // offline
                return false;
            return true;
        }

        return canBeMigrated();
    }

    public boolean showRebuildTab() {
        String activity = getAttributeStaticOrg("driveActivity");

        String driveActivityState = getAttributeStaticOrg("driveActivityState");
        // An activity state of "2" shows the rebuild tab whatever the activity or status.
        if ("2".equals(driveActivityState))
            return true;

        if ("2".equals(activity)) // rebuild
        {
            String status = getAttributeStaticOrg("driveStatus");
            if ("0".equals(status)) // offline
                return false;
            return true;
        }

        return canBeRebuilt();
    }

    public boolean showSynchronizationTab() {
        String activity = getAttributeStaticOrg("driveActivity");

        if ("1".equals(activity) || "5".equals(activity)) // sync or redundancy check
        {
            String status = getAttributeStaticOrg("driveStatus");
            // A running synchronization or redundancy check is shown only while the drive is
            // functional, which is stricter than the migration and rebuild tabs.
            if (!"1".equals(status)) // functional
                return false;
            return true;
        }

        return canBeSynchronized();
    }

    public boolean showInitializationTab() {
        String activity = getAttributeStaticOrg("driveActivity");

        if ("4".equals(activity)) // init
        {
            String status = getAttributeStaticOrg("driveStatus");
            if ("0".equals(status)) // offline
                return false;
            return true;
        }
        return false;
    }

    public boolean canBeMigrated() {
        String status = getAttributeStaticOrg("driveStatus");
        if (!"1".equals(status)) {
            return false;
        }

        String activity = getAttributeStaticOrg("driveActivity");
        if (!"0".equals(activity)) {
            return false;
        }

        RAIDLevel objRaidLevel = ctrl.getRAIDLevel();
        int iUnusedExt = getUnusedExtentCount();
        int iUsedExt = getAllExtent().size();
        int raidLevel = Integer.parseInt(getAttributeOrg("raidLevel"));

        // Passes the current member count and the count of eligible free drives to the
        // controller's RAID-level rules. The meaning of the final argument 2 is defined by
        // RAIDLevel.sourceTo.
        return objRaidLevel.sourceTo(raidLevel, iUsedExt, iUnusedExt, 2);
    }

    public boolean canBeRebuilt() {
        String activity = getAttributeStaticOrg("driveActivity");
        if (!"0".equals(activity)) {
            return false;
        }

        String raidLevel = getAttributeOrg("raidLevel");
        // Raw raidLevel strings "0" (RAID0) and "10" (JBOD) have no redundancy, so they are never
        // rebuilt, synchronized or initialized.
        if ("0".equals(raidLevel) || "10".equals(raidLevel))
            return false;

        String status = getAttributeStaticOrg("driveStatus");
        // A functional drive can always be rebuilt, onto one of its own members, without any count
        // of spare capacity.
        if ("1".equals(status)) // functional
            return true;
        if ("2".equals(status) || "3".equals(status)) // degraded or partial
        {
            int iExtentCanBeRebuild = getNumberOfExtentCanBeRebuild();
            if (iExtentCanBeRebuild >= 1)
                return true;
            return false;
        }

        return false;
    }

    public boolean canBeSynchronized() {
        String status = getAttributeStaticOrg("driveStatus");
        if (!"1".equals(status)) // functional
            return false;

        String raidLevel = getAttributeOrg("raidLevel");
        if ("0".equals(raidLevel) || "10".equals(raidLevel))
            return false;

        String activity = getAttributeStaticOrg("driveActivity");
        if (!"0".equals(activity))
            return false;

        return true;
    }

    public boolean canBeInitiated() {
        String status = getAttributeStaticOrg("driveStatus");
        if (!"1".equals(status)) // functional
            return false;

        String raidLevel = getAttributeOrg("raidLevel");
        if ("10".equals(raidLevel) || "0".equals(raidLevel))
            return false;

        String activity = getAttributeStaticOrg("driveActivity");
        if (!"0".equals(activity))
            return false;

        return true;
    }

    public int getExtentCount() {
        try {
            String drivesMapping = getAttributeOrg("drivesMapping");
            // drivesMapping is expected to end in a trailing separator, which is dropped before
            // splitting on commas. For example, "1,2,3," gives 3. If it is missing or empty, the
            // exception falls back to the member extent count.
            String[] allPdIDs = drivesMapping.substring(0, drivesMapping.length() - 1).split(",");
            return allPdIDs.length;
        } catch (Exception e) {
            return getAllExtent().size();
        }
    }
}
