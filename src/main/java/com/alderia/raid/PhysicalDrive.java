/*
 * Models one disk drive of a RAID controller: it reads named attributes through the inherited
 * getAttributeOrg and forwards attribute, action and discovery calls to native methods keyed by
 * the subID, ctrlID and pdID given at construction. Extents are discovered lazily by getExtendSet
 * and cached until refresh() marks them stale, so most status helpers call getExtendSet first and
 * then read each extent's attributes. Array membership is resolved through the inherited ctrl and
 * its array set. The static getAllExt* methods turn drives and extents into Hashtables of HTML
 * labels, colors and capacities. getBgActStartTime stores a start time that getBgActElapsedTime
 * reads, so call them in that order.
 */
package com.alderia.raid;

import com.alderia.Debug;
import com.alderia.shasta.javabean.UserBean;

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

/**
 * From PMRaid it uses ctrl, attrSet, getAttributeOrg and attributeRefresh; none of these is set up
 * here.
 */
public class PhysicalDrive extends PMRaid{

    /**
     * The three ids are passed unchanged to every native call and to each Extend built in
     * getExtendSet; pdID is also what OtherDrive returns as its odID.
     */
    private String      subID           = null;
    private String      ctrlID          = null;
    private String      pdID            = null;

    /**
     * Null until the first getExtendSet call; afterwards the same object is reconciled in place
     * rather than replaced, so a reference handed out earlier stays current.
     */
    private ExtendSet   extSet          = null;

    /**
     * Starts true so the first getExtendSet call runs discovery; refresh() sets it back to true
     * and getExtendSet clears it after a completed rediscovery.
     */
    private boolean     isRefresh       = true;

    /**
     * Start time in milliseconds, written as a side effect of getBgActStartTime and read by
     * getBgActElapsedTime; it stays 0 until a value parses.
     */
    private long 		bgActStartTime 	= 0;

    public PhysicalDrive(String subID, String ctrlID, String pdID){
        this.subID  = subID;
        this.ctrlID = ctrlID;
        this.pdID   = pdID;

        // The returned value is not kept; only the call through the inherited getAttributeOrg
        // happens at construction.
        getAttributeOrg("patrolProgress");
    }

    public String   getPdID(){
        return this.pdID;
    }

    /**
     * The device id is the "driveModel" attribute, the same value getModel returns; OtherDrive
     * copies it as its own deviceID.
     */
    public String   getDeviceID(){
        return getAttributeOrg("driveModel");
    }

    public long     getCapacity(){
        // The "driveSize" attribute is taken as a byte count by the unit formatters below.
        String driveSize = getAttributeOrg("driveSize");
        long capacity = 0;

        try{
            capacity = Long.parseLong(driveSize);
        }
        catch(Exception e){
            // A missing or non-numeric size yields 1 rather than 0.
            capacity = 1;
        }

        return capacity;
    }

    /**
     * Formats the capacity in a fixed 1000-based unit; null gives the bare number with no suffix
     * and an unrecognised unit gives "No Such Unit".
     */
    public String   getCapacity(String unit){
        long capacity = getCapacity();

        if(unit == null)
            return Long.toString(capacity);

        else if("B".equals(unit))
            return Long.toString(capacity) + " B";

        else if("KB".equals(unit)){
            DecimalFormat numFrm = new DecimalFormat("0.00");

            // Scales to hundredths of a unit with integer division, so the value is truncated, not
            // rounded: 123,456 B gives 12,345,600/1000 = 12,345, printed as "123.45 KB".
            long tmpCapacity = capacity*100/1000;

            return numFrm.format((double)tmpCapacity/100) + " KB";
        }

        else if("MB".equals(unit)){
            DecimalFormat numFrm = new DecimalFormat("0.00");

            long tmpCapacity = capacity*100/1000000;

            return numFrm.format((double)tmpCapacity/100) + " MB";
        }

        else if("GB".equals(unit)){
            DecimalFormat numFrm = new DecimalFormat("0.00");

            // Example: 1,999,999,999 B gives 199,999,999,900/1,000,000,000 = 199, printed as "1.99
            // GB".
            long tmpCapacity = capacity*100/1000000000;

            return numFrm.format((double)tmpCapacity/100) + " GB";
        }

        else if("TB".equals(unit)){
            DecimalFormat numFrm = new DecimalFormat("0.00");

            // The l suffix keeps the divisor a long; 1,000,000,000,000 does not fit in an int
            // literal.
            long tmpCapacity = capacity*100/1000000000000l;

            return numFrm.format((double)tmpCapacity/100) + " TB";
        }

        else
            return "No Such Unit";
    }

    public String   getCapacityWithUnit(){
        long tmpCapacity = getCapacity();

        return (computeCapacityWithUnit(tmpCapacity));
    }

    /**
     * Picks the largest 1000-based unit in which the value is at least 1 by dividing a working
     * copy by 1000 per step, then formats the original capacity truncated to hundredths of that
     * unit.
     */
    public String   computeCapacityWithUnit(long capacity){
        long tmpCapacity = capacity;

        // Under 1000 bytes the result is a whole number such as "999 B", with no decimals.
        if((tmpCapacity / 1000) == 0)
            return Long.toString(tmpCapacity) + " B";
        {
            DecimalFormat numFrm = new DecimalFormat("0.00");

            tmpCapacity /= 1000;

            // Example: 1,500,000 B leaves 1500 after the first step, still at least 1000, so it
            // goes on; after the second step it is 1, and the MB branch prints 1,500,000/10,000 =
            // 150 hundredths, "1.50 MB".
            if((tmpCapacity / 1000) == 0)
                return numFrm.format((double)(capacity/10)/100) + " KB";
            else{
                tmpCapacity /= 1000;
                if((tmpCapacity / 1000) == 0)
                    return numFrm.format((double)(capacity/10000)/100) + " MB";
                else{
                    tmpCapacity /= 1000;
                    // Anything of 1000 GB or more ends in TB, however large, since no larger unit
                    // is offered.
                    if((tmpCapacity / 1000) == 0)
                        return numFrm.format((double)(capacity/10000000)/100) + " GB";
                    else
                        return numFrm.format((double)(capacity/10000000000l)/100) + " TB";
                }
            }
        }
    }

    /**
     * An absent or empty "driveStatus" is reported as "0"; canBePatrol, getPdAndLdStatus and
     * OtherDriveSet.getStatus all treat every value other than "1" alike.
     */
    public String   getStatus(){
        String status = getAttributeOrg("driveStatus");
        if(status == null || status.length() == 0) {
            return "0";
        }
        return status;
    }

    public String   getPdType(){
        return getAttributeOrg("pdType");
    }

    /**
     * The activity code is the raw "patrolState" attribute.
     */
    public String getActivity(){
        return getAttributeOrg("patrolState");
    }

    /**
     * Merges the drive's patrol state with each extent's "maintenanceStatus" into one code: null
     * when nothing is seeded or active, the shared code when all active items agree, and "-1" as
     * soon as two differ.
     */
    public String getBgActivity(){

        String pdBgActivity = null;

        String pdActivity = getActivity();
        // Patrol state "1" seeds "-2", "0" seeds nothing, and any other value, null included,
        // seeds "-3".
        if("1".equals(pdActivity))
            pdBgActivity = "-2";
        else if("0".equals(pdActivity)){
            ;
        }
        else{
            pdBgActivity = "-3";
        }

        // getExtendSet runs native discovery here when the drive has been refreshed since its last
        // call.
        ExtendSet extSet = getExtendSet();

        Hashtable allExt = extSet.getAllExtent();

        Enumeration extKeys = allExt.keys();
        while(extKeys.hasMoreElements()){

            String extID = (String) extKeys.nextElement();

            Extend ext = (Extend) allExt.get(extID);

            String extBgActivity  = ext.getAttributeOrg("maintenanceStatus");
            // Extents reporting "0" never change the result, and an extent at "6" is also ignored
            // when the seed is "-3".
            if("0".equals(extBgActivity))
            	;
            else if("-3".equals(pdBgActivity) && "6".equals(extBgActivity))
                ;
            else{
                // The first active extent sets the code; a later one that differs ends the scan
                // with "-1". Example: seed "-2" with one extent at "2" gives "-1", while no seed
                // and two extents at "2" give "2".
                if(pdBgActivity == null)
                    pdBgActivity = extBgActivity;
                else if(!pdBgActivity.equals(extBgActivity)){
                    pdBgActivity = "-1";
                    break;
                }
            }
        }   // end while

        return pdBgActivity;
    }

    /**
     * Looks up the enclosure named by getEnclosureID in the controller's enclosure set and returns
     * that enclosure's device id.
     */
    public String      getEnclosureDevID(){

        String ecDevID;
        String ecId;

        try{
            ecId = getEnclosureID();
            Enclosure ec = (Enclosure)this.ctrl.getEnclosureSet().getAllEnclosure().get(ecId);
            // An id absent from the set, and any exception on the way such as a null ctrl or
            // enclosure set, both yield "None".
            if(ec == null) {
                return "None";
            } else {
                ecDevID = ec.getDeviceID();
            }
        }
        catch(Exception e){
            // getEnclosureID is called again here only to build the trace text.
            Debug.trace("getEnclosureDevID() -- "+ getEnclosureID() + ": "+e.toString());
            ecDevID = "None";
        }

        return ecDevID;
    }

    /**
     * For a drive with status "1", lists the background activities of its extents in sorted key
     * order joined by " / ", or "Functional" when none is active; any other drive status gives a
     * red HTML "Offline".
     */
    public String   getPdAndLdStatus(){
        String status = getStatus();

        if("1".equals(status)){
            StringBuffer result = new StringBuffer();

            Hashtable allExts = getExtendSet().getAllExtent();
            Enumeration extKeys = allExts.keys();
            List extKeysList = Collections.list(extKeys);
            // Keys are Strings and sort lexicographically, so "010" follows "009", but an unpadded
            // "10" would come before "9".
            Collections.sort(extKeysList);
            for(int i = 0; i < allExts.size(); i++){
                String extKey = (String)extKeysList.get(i);
                Extend ext = (Extend)allExts.get(extKey);

                String extMaintenanceStatus = ext.getAttributeOrg("maintenanceStatus");
                // "0" and any code outside 1 to 6 add nothing to the text.
                if("0".equals(extMaintenanceStatus)) {
                	;
                } else if("1".equals(extMaintenanceStatus)) {
                    result.append("Synchronization / ");
                } else if("2".equals(extMaintenanceStatus)) {
                    result.append("Rebuild / ");
                } else if("3".equals(extMaintenanceStatus)) {
                    result.append("Migration / ");
                } else if("4".equals(extMaintenanceStatus)) {
                    result.append("Initialization / ");
                } else if("5".equals(extMaintenanceStatus)) {
                    result.append("Redundancy Check / ");
                } else if("6".equals(extMaintenanceStatus)) {
                    result.append("Need Rebuild / ");
                }
            }


            if(result.length() == 0)
                return "Functional";

            // Drops the trailing " / " (three characters): "Rebuild / Migration / " becomes
            // "Rebuild / Migration"; repeats are kept, so two rebuilding extents give "Rebuild /
            // Rebuild".
            return result.substring(0, result.length()-3);
        }

        else{
            return "<font color='red'>Offline</font>";
        }
    }//getPdAndLdStatus

    public String   getEnclosureID(){
        return getAttributeOrg("enclosureID");
    }

    public String getModel(){
        return getAttributeOrg("driveModel");
    }

    /**
     * A missing carrier id becomes "-1"; an empty string is returned as it is.
     */
    public String   getCarrierIDInEnclosure(){
        String carrierIDInEnclosure = getAttributeOrg("carrierIDInEnclosure");
        if(carrierIDInEnclosure == null)
            carrierIDInEnclosure = "-1";
        return carrierIDInEnclosure;
    }

    /**
     * True only when the drive has exactly one extent, that extent's array id names a logical
     * drive in the controller's array set, and that drive's "raidLevel" is "10".
     */
    public boolean isJBOD(){
        Hashtable allExts = getExtendSet().getAllExtent();
        if(allExts.size() != 1) {
            return false;
        }
        Enumeration allExtsElem = allExts.elements();
        // With the size checked to be exactly 1, the enumeration has one element, so this
        // nextElement has something to return.
        Extend ext = (Extend)allExtsElem.nextElement();
        String extArrayID = ext.getArrayID();
        LogicalDrive ld = (LogicalDrive) ctrl.getArraySet().getAllLogicalDrive().get(extArrayID);
        if(ld == null) {
            return false;
        }
        String raidLevel = ld.getAttributeOrg("raidLevel");
        if("10".equals(raidLevel)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * NCQ is reported only when "NCQSupport" is "1" and the drive model starts with neither "HD"
     * nor "Hitachi"; a matching model is traced and reported as unsupported.
     */
    public boolean isNCQSupport(){
        String ncqSupport = getAttributeOrg("NCQSupport");
        if("1".equals(ncqSupport)){
            String devID = getDeviceID();
            if(devID.startsWith("HD") || devID.startsWith("Hitachi")) {
                Debug.trace("HDD Drive Model:"+ devID);
                return false;
            } else {
                return true;
            }
        }
        else{
            return false;
        }
    }

    /**
     * Marks the extent cache stale so the next getExtendSet rediscovers and refreshes extents,
     * then hands this drive's own attributes to the inherited attributeRefresh; no native call is
     * made here.
     */
    public void     refresh(){
        isRefresh = true;
        attributeRefresh();
    }
    
    /**
     * Formats "patrolStartTime", read as seconds, as "yyyy/MM/dd HH:mm:ss" in the JVM default
     * zone, or returns null when it does not parse as a long or is 10000 or less.
     */
    public String getBgActStartTime(){
        String osName = System.getProperty("os.name");
        // The host is treated as Windows when the lower-cased "os.name" property starts with
        // "windows".
        boolean is_Windows_Os = osName.toLowerCase().startsWith("windows");
        SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            
        try{
        	String bgaStartTime = getAttributeOrg("patrolStartTime");
            // The field is written before the range check, so a small value such as 5000 stays
            // stored unscaled even though null is returned; a parse failure leaves the previous
            // value in place.
            bgActStartTime = Long.parseLong(bgaStartTime);
            if(bgActStartTime <= 10000){    // this background activity not exist
                return null;
            }
            // Seconds become milliseconds for Date.
            bgActStartTime *= 1000;
            Debug.trace(dateFmt.format(new Date(bgActStartTime)));
            Debug.trace(System.currentTimeMillis());
        }
        catch(Exception ex){
            return null;
        }
        
        if(is_Windows_Os) 
        {
       	
       	TimeZone defaultTimeZone = TimeZone.getDefault();

       	// On Windows the raw zone offset, plus the DST saving when the shifted instant falls in
       	// daylight time, is subtracted; formatting in the default zone adds it back, so with a
       	// fixed +08:00 zone the instant moves back 8 hours and prints with the clock reading the
       	// unshifted instant has in UTC.
       	bgActStartTime -= (defaultTimeZone.getRawOffset()); 

       	if(defaultTimeZone.inDaylightTime(new Date(bgActStartTime)))  
       		bgActStartTime -= (defaultTimeZone.getDSTSavings()); 

       }        
        return dateFmt.format(new Date(bgActStartTime));
    }


    /**
     * Elapsed time since the start stored by getBgActStartTime, as "h:m:s" with no zero padding;
     * without a prior successful call the stored 0 makes this the time since the epoch.
     */
    public String getBgActElapsedTime(){
        long nowTime = Calendar.getInstance().getTimeInMillis();
        long bgActElapsedTime = nowTime - bgActStartTime;

        // A start later than now is clamped to zero, giving "0:0:0".
        if(bgActElapsedTime < 0){
            Debug.trace("------------- :"+bgActElapsedTime);
            bgActElapsedTime = 0;
        }

        // Example: 3,725,000 ms is 3725 s, giving 5 s, then 62 min giving 2 min, then 1 h:
        // "1:2:5"; hours are never folded into days.
        long tmpTime = bgActElapsedTime/1000;
        long elapsedSec = tmpTime%60;
        tmpTime /= 60;
        long elapsedMin = tmpTime%60;
        tmpTime /= 60;
        long elapsedHur = tmpTime;

        return (elapsedHur + ":" + elapsedMin + ":" + elapsedSec);
    }

    /**
     * Each native call receives the three ids so the native side can address this drive;
     * getExtendSet expects apiDiscover to add extent ids as Strings to ids, and getExtentAttribute
     * expects apiGetAttribute to fill the Hashtable it is given.
     */
    private native int apiGetAttribute(String subID, String ctrlID, String pdID, Hashtable nameSet);
    private native int apiSetAttribute(String subID, String ctrlID, String pdID, Hashtable nameSet);
    private native int apiAction(String subID, String ctrlID, String pdID, String name, String xmlAction);
    private native int apiDiscover(String subID, String ctrlID, String pdID, List ids);
    


    public int      getAttribute(Hashtable nameSet){
    	// The code from apiGetAttribute is dropped and 0 is returned in every case.
    	apiGetAttribute(subID, ctrlID, pdID, nameSet);
        return 0;
    }

    public int      setAttribute(Hashtable nameSet){
        return apiSetAttribute(subID, ctrlID, pdID, nameSet);
    }

    public int      action(String name, String xmlAction){
        // Any Exception leaving the native call, including one raised from native code, becomes
        // -1; Errors are not caught.
        try{
            return apiAction(subID, ctrlID, pdID, name, xmlAction);
        }
        catch(Exception ioe){
            return -1;
        }
    }

    /**
     * Copies one extent's values out of this drive's attribute table into nameSet; the inherited
     * attrSet is loaded through getAttribute only while it is empty, otherwise its current
     * contents are used as they are.
     */
    public int      getExtentAttribute(String extID, Hashtable nameSet){
        if(attrSet.isEmpty()){
            getAttribute(attrSet);
        }

        // Keys look like "ext" + extID + ":" + name; extID "001" turns "ext001:status" into
        // "status" in nameSet, other extents' keys are skipped, and 0 is returned whether or not
        // anything matched.
        String extPrefix = "ext"+extID+":";
        int idxExtPrefix = extPrefix.length();
        String extKey;
        String extValue;

        Enumeration keys = attrSet.keys();
        while(keys.hasMoreElements()){
            String key = (String) keys.nextElement();

            if(key.startsWith(extPrefix)){
                extKey   = key.substring(idxExtPrefix);
                extValue = (String) attrSet.get(key);
                try{
                	// Hashtable.put throws on a null key or value, so only pairs with both parts
                	// present are copied.
                	if(extKey != null && extValue != null){
                		nameSet.put(extKey, extValue);
                	}
                }
                catch (NullPointerException ex) {
                  Debug.trace("getExtentAttribute fail - NullPointerException ");
                  Debug.trace("Error msg:"+ex.getMessage());
                }
            }
        }

        return 0;
    }

    /*
     * 该获取ExtentSet在每次该Pd的Refresh后自动将该Pd内所有Ext更新。
     */
    public ExtendSet getExtendSet(){
        // Until refresh() marks the cache stale, the cached set is returned without any native
        // call.
        if(!isRefresh)
            return extSet;

        List ids = new ArrayList();
        // The list as filled is taken as the complete set of extent ids; the return code is not
        // checked, and an empty list removes every cached extent on the reconcile path below.
        apiDiscover(subID, ctrlID, pdID, ids);

        int i = 0;

        // First discovery: one new Extend per reported id, all sharing this drive's ids.
        if(extSet == null){
            extSet = new ExtendSet();

            for(i = 0; i < ids.size(); i++){
                String id = (String) ids.get(i);
                Extend ext = new Extend(subID, ctrlID, pdID, id);
                extSet.addExtent(ext);
            }
        }
        else{
            // Later discoveries reconcile in place: survivors are refreshed and new ids get new
            // Extend objects, so a caller holding an Extend keeps the same object across
            // refreshes.
            Hashtable allExt = extSet.getAllExtent();

            Enumeration extKeys = allExt.keys();
            while(extKeys.hasMoreElements()){
                String extKey = (String)extKeys.nextElement();

                /* 删除多余的Ext */
                if(!ids.contains(extKey))
                    allExt.remove(extKey);
            }

            for(i = 0; i < ids.size(); i++){
                String id = (String)ids.get(i);

                // A kept extent is refreshed through its own refresh; its attributes are not read
                // here.
                if(allExt.containsKey(id)){
                    Extend ext = (Extend)allExt.get(id);
                    ext.refresh();
                }
                else{
                    Extend ext = new Extend(subID, ctrlID, pdID, id);
                    extSet.addExtent(ext);
                }
            }
        }


        // Cleared only after the set is rebuilt, so an exception during discovery leaves the flag
        // set and the next call tries again.
        isRefresh = false;
        return extSet;
    }//getExtendSet

  /**
   * Builds the page model for one drive: a list holding one Hashtable with allExtSize, pdID,
   * pdPortNo (from "portNumber"), capacity, capacityGB and extent, where extent has one Hashtable
   * per extent in sorted key order with extID, capacity, extTitle, extColor and extText.
   */
  public static List getAllExtInPd(PhysicalDrive pd)
  {
    List pdList = new ArrayList();
    List extList = new ArrayList();

    ExtendSet extSet = pd.getExtendSet();

    Hashtable allExt = extSet.getAllExtent();
    Enumeration extKeys = allExt.keys();
    List extKeysList = Collections.list(extKeys);
    Collections.sort(extKeysList);
    for(int j=0; j<extKeysList.size(); j++)
    {
      String extKey = (String)extKeysList.get(j);
      Extend ext = (Extend)allExt.get(extKey);

      String extStatus = ext.getAttributeOrg("status");
      String extFunctionalStatus = ext.getAttributeStaticOrg("functionalStatus");
      String extMaintenanceStatus = ext.getAttributeStaticOrg("maintenanceStatus");
      String extCapacityWithUnit = ext.getCapacityWithUnit();
      String extArrayID = ext.getArrayID();
      String extDiskMapInLd = ext.getDiskMapInLd();


      StringBuffer extTitle = new StringBuffer();
      extTitle.append("The block information:<br>");

      int iRaidLevel = -1;

      // Any array id other than "255" gets an "Assigned to" line naming the logical drive from the
      // controller's array set, or "invalid Logical Drive" when that id has no entry.
      if(!"255".equals(extArrayID))
      {
        Controller ctrl = pd.getController();
        ArraySet daSet = ctrl.getArraySet();

        Hashtable allLd = daSet.getAllLogicalDrive();

        LogicalDrive ld = (LogicalDrive)allLd.get(extArrayID);

        // The raid level is read only for an existing logical drive; otherwise iRaidLevel stays
        // -1.
        if(ld != null)
        {
          iRaidLevel = Integer.parseInt(ld.getAttributeOrg("raidLevel"));
        }

        extTitle.append("Assigned to ");

        if(ld != null)
        {
          extTitle.append(ld.getDeviceID());
        }
        else
        {
          extTitle.append("invalid Logical Drive");
        }
        extTitle.append("<br>");
      }

      // Functional and maintenance codes outside the listed values add no line, so the title may
      // end in "<br>".
      if("0".equals(extFunctionalStatus))
      {
        extTitle.append("Status: Offline<br>");
      }
      else if("1".equals(extFunctionalStatus))
      {
        extTitle.append("Status: Functional<br>");
      }
      if("0".equals(extMaintenanceStatus))
      {
        extTitle.append("Background Activity: None");
      }
      else if("1".equals(extMaintenanceStatus))
      {
        extTitle.append("Background Activity: Synchronization");
      }
      else if("2".equals(extMaintenanceStatus))
      {
        extTitle.append("Background Activity: Rebuild");
      }
      else if("3".equals(extMaintenanceStatus))
      {
        extTitle.append("Background Activity: Migration");
      }
      else if("4".equals(extMaintenanceStatus))
      {
        extTitle.append("Background Activity: Initialization");
      }
      else if("5".equals(extMaintenanceStatus))
      {
        extTitle.append("Background Activity: Redundancy Check");
      }
      else if("6".equals(extMaintenanceStatus))
      {
        extTitle.append("Background Activity: Need Rebuild");
      }

      StringBuffer extText = new StringBuffer();
      Hashtable tmpExt = new Hashtable();
      tmpExt.put("extID", ext.getExtID());
      tmpExt.put("capacity", new Long(ext.getCapacity()));
      tmpExt.put("extTitle", extTitle.toString());
      // Extent status picks label and color: "0" black, "1" blue, "2" and "3" orange, "4" gray;
      // any other status sets no extColor key and leaves extText as just "<br>" plus the capacity.
      if("0".equals(extStatus))
      {
        extText.append("Free");

        tmpExt.put("extColor", "black");
      }
      else if("1".equals(extStatus))
      {
        extText.append("Assigned&nbsp;");

        // With iRaidLevel still -1, because no logical drive was found, this is false and the LD
        // label is used.
        if(iRaidLevel == LogicalDrive.RAIDLEVEL_JBOD)
        {
          extText.append("JBOD");
        }
        else
        {
          // Example: array id "0" with disk map "2" gives "LD&nbsp;1-2"; the array id is shown one
          // higher and must parse as an int.
          extText.append(new StringBuffer().append("LD&nbsp;")
                         .append((Integer.parseInt(extArrayID) + 1))
                         .append("-")
                         .append(extDiskMapInLd)
                         .toString());
        }

        tmpExt.put("extColor", "blue");
      }
      else if("2".equals(extStatus))
      {
        extText.append("Dedicated&nbsp;Spare");

        tmpExt.put("extColor", "orange");
      }
      else if("3".equals(extStatus))
      {
        extText.append("Global&nbsp;Spare");

        tmpExt.put("extColor", "orange");
      }
      else if("4".equals(extStatus))
      {
        extText.append("Invalid");

        tmpExt.put("extColor", "gray");
      }

      // The capacity goes on a second line of the label, in the unit chosen by
      // Extend.getCapacityWithUnit.
      extText.append(new StringBuffer().append("<br>").append(extCapacityWithUnit).toString());

      tmpExt.put("extText", extText.toString());

      extList.add(tmpExt);
    }

    Hashtable tmpPd = new Hashtable();
    // allExtSize counts every extent, including those whose status produced no color.
    tmpPd.put("allExtSize", new Integer(allExt.size()));
    tmpPd.put("pdID", pd.getPdID());
    tmpPd.put("pdPortNo", pd.getAttributeOrg("portNumber"));
    tmpPd.put("capacity", new Long(pd.getCapacity()));
    tmpPd.put("capacityGB", pd.getCapacityWithUnit());
    tmpPd.put("extent", extList);

    pdList.add(tmpPd);


    return pdList;
  }

  /**
   * Same model as getAllExtInPd for every drive in allPds, visited in sorted key order, one
   * Hashtable per drive in the returned list.
   */
  public static List getAllExtInPdSet(Hashtable allPds)
  {
    List pdList = new ArrayList();

    Enumeration pdKeys = allPds.keys();
    List pdKeysList = Collections.list(pdKeys);
    Collections.sort(pdKeysList);
    for(int i=0; i<pdKeysList.size(); i++)
    {
      String pdKey = (String)pdKeysList.get(i);
      PhysicalDrive pd = (PhysicalDrive)allPds.get(pdKey);

      List extList = new ArrayList();

      // Each drive's getExtendSet may run native discovery if that drive was refreshed since its
      // last call.
      ExtendSet extSet = pd.getExtendSet();

      Hashtable allExt = extSet.getAllExtent();
      Enumeration extKeys = allExt.keys();
      List extKeysList = Collections.list(extKeys);
      Collections.sort(extKeysList);
      for(int j=0; j<extKeysList.size(); j++)
      {
        String extKey = (String)extKeysList.get(j);
        Extend ext = (Extend)allExt.get(extKey);

        String extStatus = ext.getAttributeOrg("status");
        String extFunctionalStatus = ext.getAttributeStaticOrg("functionalStatus");
        String extMaintenanceStatus = ext.getAttributeStaticOrg("maintenanceStatus");
        String extCapacityWithUnit = ext.getCapacityWithUnit();
        String extArrayID = ext.getArrayID();
        String extDiskMapInLd = ext.getDiskMapInLd();


        StringBuffer extTitle = new StringBuffer();
        extTitle.append("The block information:<br>");

        int iRaidLevel = -1;

        // As in getAllExtInPd, array id "255" skips the logical-drive lookup and the "Assigned to"
        // line.
        if(!"255".equals(extArrayID))
        {
          Controller ctrl = pd.getController();
          ArraySet daSet = ctrl.getArraySet();

          Hashtable allLd = daSet.getAllLogicalDrive();

          LogicalDrive ld = (LogicalDrive)allLd.get(extArrayID);

          if(ld != null)
          {
            iRaidLevel = Integer.parseInt(ld.getAttributeOrg("raidLevel"));
          }

          extTitle.append("Assigned to ");

          if(ld != null)
          {
            extTitle.append(ld.getDeviceID());
          }
          else
          {
            extTitle.append("invalid Logical Drive");
          }
          extTitle.append("<br>");
        }

        if("0".equals(extFunctionalStatus))
        {
          extTitle.append("Status: Offline<br>");
        }
        else if("1".equals(extFunctionalStatus))
        {
          extTitle.append("Status: Functional<br>");
        }
        if("0".equals(extMaintenanceStatus))
        {
          extTitle.append("Background Activity: None");
        }
        else if("1".equals(extMaintenanceStatus))
        {
          extTitle.append("Background Activity: Synchronization");
        }
        else if("2".equals(extMaintenanceStatus))
        {
          extTitle.append("Background Activity: Rebuild");
        }
        else if("3".equals(extMaintenanceStatus))
        {
          extTitle.append("Background Activity: Migration");
        }
        else if("4".equals(extMaintenanceStatus))
        {
          extTitle.append("Background Activity: Initialization");
        }
        else if("5".equals(extMaintenanceStatus))
        {
          extTitle.append("Background Activity: Redundancy Check");
        }
        else if("6".equals(extMaintenanceStatus))
        {
          extTitle.append("Background Activity: Need Rebuild");
        }

        StringBuffer extText = new StringBuffer();
        Hashtable tmpExt = new Hashtable();
        tmpExt.put("extID", ext.getExtID());
        tmpExt.put("capacity", new Long(ext.getCapacity()));
        tmpExt.put("extTitle", extTitle.toString());
        if("0".equals(extStatus))
        {
          extText.append("Free");

          tmpExt.put("extColor", "black");
        }
        else if("1".equals(extStatus))
        {
          extText.append("Assigned&nbsp;");

          // LogicalDrive.RAIDLEVEL_JBOD is compared with the parsed raid level; a missing logical
          // drive leaves -1 and the LD label.
          if(iRaidLevel == LogicalDrive.RAIDLEVEL_JBOD)
          {
            extText.append("JBOD");
          }
          else
          {
            extText.append(new StringBuffer().append("LD&nbsp;")
                           .append((Integer.parseInt(extArrayID) + 1))
                           .append("-")
                           .append(extDiskMapInLd)
                           .toString());
          }

          tmpExt.put("extColor", "blue");
        }
        else if("2".equals(extStatus))
        {
          extText.append("Dedicated&nbsp;Spare");

          tmpExt.put("extColor", "orange");
        }
        else if("3".equals(extStatus))
        {
          extText.append("Global&nbsp;Spare");

          tmpExt.put("extColor", "orange");
        }
        else if("4".equals(extStatus))
        {
          extText.append("Invalid");

          tmpExt.put("extColor", "gray");
        }

        extText.append(new StringBuffer().append("<br>").append(extCapacityWithUnit).toString());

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


    return pdList;
  }

  /**
   * Takes extents from several drives and builds one entry per distinct parent drive, ordered by
   * the first of its extents in sorted key order; each entry lists all extents of that drive, not
   * just those in allSdExts.
   */
  public static List getAllExtInSdSet(Hashtable allSdExts)
  {
    List pdList = new ArrayList();
    List tmpPdList = new ArrayList();

    Enumeration sdSetExtKeys = allSdExts.keys();
    List sdSetExtKeysList = Collections.list(sdSetExtKeys);
    Collections.sort(sdSetExtKeysList);
    for(int i=0; i<sdSetExtKeysList.size(); i++)
    {
      String sdSetExtKey = (String)sdSetExtKeysList.get(i);
      Extend sdSetExt = (Extend)allSdExts.get(sdSetExtKey);

      PhysicalDrive pd = sdSetExt.getParent();

      // A parent already listed, as judged by List.contains, is skipped with continue, so repeated
      // extents of one drive produce a single entry.
      if(!tmpPdList.contains(pd))
      {
        tmpPdList.add(pd);
      }
      else
      {
        continue;
      }

      List extList = new ArrayList();

      ExtendSet extSet = pd.getExtendSet();

      Hashtable allExt = extSet.getAllExtent();
      Enumeration extKeys = allExt.keys();
      List extKeysList = Collections.list(extKeys);
      Collections.sort(extKeysList);
      for(int j=0; j<extKeysList.size(); j++)
      {
        String extKey = (String)extKeysList.get(j);
        Extend ext = (Extend)allExt.get(extKey);

        String extStatus = ext.getAttributeOrg("status");
        String extFunctionalStatus = ext.getAttributeStaticOrg("functionalStatus");
        String extMaintenanceStatus = ext.getAttributeStaticOrg("maintenanceStatus");
        String extCapacityWithUnit = ext.getCapacityWithUnit();
        String extArrayID = ext.getArrayID();

        StringBuffer extTitle = new StringBuffer();
        extTitle.append("The block information:<br>");

        // Only the logical drive's name is looked up here; no raid level or disk map is read.
        if(!"255".equals(extArrayID))
        {
          Controller ctrl = pd.getController();
          ArraySet daSet = ctrl.getArraySet();

          Hashtable allLd = daSet.getAllLogicalDrive();

          LogicalDrive ld = (LogicalDrive)allLd.get(extArrayID);

          extTitle.append("Assigned to ");

          if(ld != null)
          {
            extTitle.append(ld.getDeviceID());
          }
          else
          {
            extTitle.append("invalid Logical Drive");
          }
          extTitle.append("<br>");
        }

        if("0".equals(extFunctionalStatus))
        {
          extTitle.append("Status: Offline<br>");
        }
        else if("1".equals(extFunctionalStatus))
        {
          extTitle.append("Status: Functional<br>");
        }
        if("0".equals(extMaintenanceStatus))
        {
          extTitle.append("Background Activity: None");
        }
        else if("1".equals(extMaintenanceStatus))
        {
          extTitle.append("Background Activity: Synchronization");
        }
        else if("2".equals(extMaintenanceStatus))
        {
          extTitle.append("Background Activity: Rebuild");
        }
        else if("3".equals(extMaintenanceStatus))
        {
          extTitle.append("Background Activity: Migration");
        }
        else if("4".equals(extMaintenanceStatus))
        {
          extTitle.append("Background Activity: Initialization");
        }
        else if("5".equals(extMaintenanceStatus))
        {
          extTitle.append("Background Activity: Redundancy Check");
        }
        else if("6".equals(extMaintenanceStatus))
        {
          extTitle.append("Background Activity: Need Rebuild");
        }

        StringBuffer extText = new StringBuffer();
        Hashtable tmpExt = new Hashtable();
        tmpExt.put("extID", ext.getExtID());
        tmpExt.put("capacity", new Long(ext.getCapacity()));
        tmpExt.put("extTitle", extTitle.toString());
        if("0".equals(extStatus))
        {
          extText.append("Free");

          tmpExt.put("extColor", "black");
        }
        else if("1".equals(extStatus))
        {
          // Assigned extents get a bare "Assigned" here, without the JBOD or "LD" suffix the other
          // builders add.
          extText.append("Assigned");

          tmpExt.put("extColor", "blue");
        }
        else if("2".equals(extStatus))
        {
          extText.append("Dedicated&nbsp;Spare");

          tmpExt.put("extColor", "orange");
        }
        else if("3".equals(extStatus))
        {
          extText.append("Global&nbsp;Spare");

          tmpExt.put("extColor", "orange");
        }
        else if("4".equals(extStatus))
        {
          extText.append("Invalid");

          tmpExt.put("extColor", "gray");
        }

        extText.append(new StringBuffer().append("<br>").append(extCapacityWithUnit).toString());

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


    return pdList;
  }

    /**
     * Translated form of getAllExtInPd: every label goes through userBean.getMessage, while
     * markup, colors and the literal "JBOD" and "LD&nbsp;" text stay untranslated.
     */
    public static List getAllExtInPd(PhysicalDrive pd, UserBean userBean){
        List pdList = new ArrayList();

        List extList = new ArrayList();
        String extKey;
        Extend ext;
        String extStatus;
        String extFunctionalStatus;
        String extMaintenanceStatus;
        String extCapacityWithUnit;
        String extArrayID;
        String extDiskMapInLd;

        StringBuffer extTitle;
        StringBuffer extText;
        LogicalDrive ld;
        Hashtable tmpExt;

        Controller ctrl;
        ArraySet daSet;

        ExtendSet extSet = pd.getExtendSet();
        Hashtable allExt = extSet.getAllExtent();
        Enumeration extKeys = allExt.keys();
        List extKeysList = Collections.list(extKeys);
        Collections.sort(extKeysList);
        for(int j = 0; j < extKeysList.size(); j++){
            extKey = (String)extKeysList.get(j);
            ext = (Extend)allExt.get(extKey);
            extStatus        = ext.getAttributeOrg("status");

            extFunctionalStatus = ext.getAttributeStaticOrg("functionalStatus");
            extMaintenanceStatus = ext.getAttributeStaticOrg("maintenanceStatus");

            extCapacityWithUnit = ext.getCapacityWithUnit();
            extArrayID = ext.getArrayID();
            extDiskMapInLd = ext.getDiskMapInLd();
            extTitle = new StringBuffer();

            extTitle.append(userBean.getMessage("The block information:")+"<br>");

            int iRaidLevel = -1;
            if(!"255".equals(extArrayID)){
                ctrl = pd.getController();

                daSet = ctrl.getArraySet();
                Hashtable allLd = daSet.getAllLogicalDrive();
                ld = (LogicalDrive)allLd.get(extArrayID);
                // Lookup keys are used exactly as written: here "Assigned to" is followed directly
                // by the drive name with no space, and the invalid-drive key carries a leading
                // space, unlike the keys used by the set builders.
                extTitle.append(userBean.getMessage("Assigned to"));
                if(ld != null){
                    iRaidLevel = Integer.parseInt(ld.getAttributeOrg("raidLevel"));
                    extTitle.append(ld.getDeviceID());
                }
                else{
                    extTitle.append(userBean.getMessage(" Invalid Logical Drive"));
                }
                extTitle.append("<br>");
            }

            // Label and value are joined by ":" with no space here and in getAllExtInPdSet, but by
            // ": " in getAllExtInSdSet.
            if("0".equals(extFunctionalStatus))
                extTitle.append(userBean.getMessage("Status")+":"+userBean.getMessage("Offline")+"<br>");

            else if("1".equals(extFunctionalStatus))
                extTitle.append(userBean.getMessage("Status")+":"+userBean.getMessage("Functional")+"<br>");

            if("0".equals(extMaintenanceStatus)){
                extTitle.append(userBean.getMessage("Background Activity")
                              + ": "
                              + userBean.getMessage("None"));
            }
            else if("1".equals(extMaintenanceStatus))
                extTitle.append(userBean.getMessage("Background Activity")
                    + ": "
                    + userBean.getMessage("Synchronization"));
            else if("2".equals(extMaintenanceStatus))
                extTitle.append(userBean.getMessage("Background Activity")
                    + ": "
                    +userBean.getMessage("Rebuild"));
            else if("3".equals(extMaintenanceStatus))
                extTitle.append(userBean.getMessage("Background Activity")
                    + ": "
                    + userBean.getMessage("Migration"));
            else if("4".equals(extMaintenanceStatus))
                extTitle.append(userBean.getMessage("Background Activity")
                    + ": "
                    +userBean.getMessage("Initialization"));
            else if("5".equals(extMaintenanceStatus))
                extTitle.append(userBean.getMessage("Background Activity")
                    + ": "
                    +userBean.getMessage("Redundancy Check"));
            else if("6".equals(extMaintenanceStatus))
                extTitle.append(userBean.getMessage("Background Activity")
                              + ": "
                              + userBean.getMessage("Need Rebuild"));

            extText = new StringBuffer();
            //拓展block以Hashtable的形式添加到extList中
            tmpExt = new Hashtable();
            tmpExt.put("extID", ext.getExtID());
            tmpExt.put("capacity", new Long(ext.getCapacity()));
            tmpExt.put("extTitle", extTitle.toString());

            if("0".equals(extStatus)){
                extText.append(userBean.getMessage("Free"));
                tmpExt.put("extColor", "black");
            }
            else if("1".equals(extStatus)){
                extText.append(userBean.getMessage("Assigned")+ "&nbsp;");
                if(iRaidLevel == LogicalDrive.RAIDLEVEL_JBOD) {
                    extText.append("JBOD");
                } else {
                    // Example: array id "1" and disk map "3" give "LD&nbsp;2-3".
                    extText.append("LD&nbsp;" + (Integer.parseInt(extArrayID) + 1) + "-" + extDiskMapInLd);
                }
                tmpExt.put("extColor", "blue");
            }
            else if("2".equals(extStatus)){
                extText.append(userBean.getMessage("Dedicated Spare"));
                tmpExt.put("extColor", "orange");
            }
            else if("3".equals(extStatus)){
                extText.append(userBean.getMessage("Global Spare"));
                tmpExt.put("extColor", "orange");
            }
            else if("4".equals(extStatus)){
                extText.append(userBean.getMessage("Invalid"));
                tmpExt.put("extColor", "gray");
            }

            extText.append("<br>"+extCapacityWithUnit);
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

        return pdList;
    }//getAllExtInPd

    /**
     * Translated form of getAllExtInPdSet: drives in sorted key order, extents sorted within each
     * drive, labels through userBean.getMessage.
     */
    public static List getAllExtInPdSet(Hashtable allPds, UserBean userBean){
        List pdList = new ArrayList();

        int j;
        String extKey, pdKey;
        Extend ext;
        PhysicalDrive pd;
        String extStatus;
        String extFunctionalStatus;
        String extMaintenanceStatus;
        String extCapacityWithUnit;
        String extArrayID;
        String extDiskMapInLd;

        LogicalDrive ld;
        StringBuffer extTitle;
        StringBuffer extText;
        Hashtable tmpExt;

        Controller ctrl;
        ArraySet daSet;

        List pdKeysList = Collections.list(allPds.keys());
        Collections.sort(pdKeysList);
        for(int i = 0; i < pdKeysList.size(); i++){
            pdKey = (String)pdKeysList.get(i);
            pd = (PhysicalDrive)allPds.get(pdKey);
            List extList = new ArrayList();
            ExtendSet extSet = pd.getExtendSet();
            Hashtable allExt = extSet.getAllExtent();
            Enumeration extKeys = allExt.keys();
            List extKeysList = Collections.list(extKeys);
            Collections.sort(extKeysList);
            for(j = 0; j < extKeysList.size(); j++){
                extKey = (String)extKeysList.get(j);
                ext = (Extend)allExt.get(extKey);
                extStatus        = ext.getAttributeOrg("status");

                extFunctionalStatus = ext.getAttributeStaticOrg("functionalStatus");
                extMaintenanceStatus = ext.getAttributeStaticOrg("maintenanceStatus");

                extCapacityWithUnit = ext.getCapacityWithUnit();
                extArrayID = ext.getArrayID();
                extDiskMapInLd = ext.getDiskMapInLd();

                extTitle = new StringBuffer();
                extTitle.append(userBean.getMessage("The block information:")+"<br>");

                int iRaidLevel = -1;
                if(!"255".equals(extArrayID)){
                    ctrl = pd.getController();

                    daSet = ctrl.getArraySet();
                    Hashtable allLd = daSet.getAllLogicalDrive();
                    ld = (LogicalDrive)allLd.get(extArrayID);
                    // A space is appended after the translated "Assigned to", before the drive
                    // name or the invalid-drive text.
                    extTitle.append(userBean.getMessage("Assigned to")+ " ");

                    if(ld == null){
                        extTitle.append(userBean.getMessage("Invalid Logical Drive"));
                    }
                    else{
                        // The raid level is parsed only for an existing logical drive; otherwise
                        // iRaidLevel stays -1 and an assigned extent shows the LD label.
                        iRaidLevel = Integer.parseInt(ld.getAttributeOrg("raidLevel"));
                        extTitle.append(ld.getDeviceID());
                    }

                    extTitle.append("<br>");
                }

                if("0".equals(extFunctionalStatus))
                    extTitle.append(userBean.getMessage("Status")+":"+userBean.getMessage("Offline")+"<br>");
                else if("1".equals(extFunctionalStatus))
                    extTitle.append(userBean.getMessage("Status")+":"+userBean.getMessage("Functional")+"<br>");

                if("0".equals(extMaintenanceStatus))
                    extTitle.append(userBean.getMessage("Background Activity")
                        + ": "
                        +userBean.getMessage("None"));
                else if("1".equals(extMaintenanceStatus))
                    extTitle.append(userBean.getMessage("Background Activity")
                        + ": "
                        +userBean.getMessage("Synchronization"));
                else if("2".equals(extMaintenanceStatus))
                    extTitle.append(userBean.getMessage("Background Activity")
                        + ": "
                        +userBean.getMessage("Rebuild"));
                else if("3".equals(extMaintenanceStatus))
                    extTitle.append(userBean.getMessage("Background Activity")
                        + ": "
                        +userBean.getMessage("Migration"));
                else if("4".equals(extMaintenanceStatus))
                    extTitle.append(userBean.getMessage("Background Activity")
                        + ": "
                        +userBean.getMessage("Initialization"));
                else if("5".equals(extMaintenanceStatus))
                    extTitle.append(userBean.getMessage("Background Activity")
                        + ": "
                        +userBean.getMessage("Redundancy Check"));
                else if("6".equals(extMaintenanceStatus))
                    extTitle.append(userBean.getMessage("Background Activity")
                              + ": "
                              + userBean.getMessage("Need Rebuild"));

                extText = new StringBuffer();

                //拓展block以Hashtable的形式添加到extList中
                tmpExt = new Hashtable();
                tmpExt.put("extID", ext.getExtID());
                tmpExt.put("capacity", new Long(ext.getCapacity()));
                tmpExt.put("extTitle", extTitle.toString());

                if("0".equals(extStatus)){
                    extText.append(userBean.getMessage("Free"));
                    tmpExt.put("extColor", "black");
                }
                else if("1".equals(extStatus)){
                    extText.append(userBean.getMessage("Assigned")+ "&nbsp;");
                    if(iRaidLevel == LogicalDrive.RAIDLEVEL_JBOD) {
                        extText.append("JBOD");
                    } else {
                        extText.append("LD&nbsp;" + (Integer.parseInt(extArrayID) + 1) + "-" + extDiskMapInLd);
                    }
                    tmpExt.put("extColor", "blue");
                }
                else if("2".equals(extStatus)){
                    extText.append(userBean.getMessage("Dedicated Spare"));
                    tmpExt.put("extColor", "orange");
                }
                else if("3".equals(extStatus)){
                    extText.append(userBean.getMessage("Global Spare"));
                    tmpExt.put("extColor", "orange");
                }
                else if("4".equals(extStatus)){
                    extText.append(userBean.getMessage("Invalid"));
                    tmpExt.put("extColor", "gray");
                }

                extText.append("<br>"+extCapacityWithUnit);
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

        return pdList;
    }//getAllExtInPdSet

    /**
     * Translated form of getAllExtInSdSet: each parent of the given extents appears once, with all
     * of its extents.
     */
    public static List getAllExtInSdSet(Hashtable allSdExts, UserBean userBean){
        List pdList = new ArrayList();

        List tmpPdList = new ArrayList();
        PhysicalDrive pd;

        Enumeration sdSetExtKeys = allSdExts.keys();
        List sdSetExtKeysList = Collections.list(sdSetExtKeys);
        Collections.sort(sdSetExtKeysList);
        for(int i = 0; i < sdSetExtKeysList.size(); i++){
            String sdSetExtKey = (String)sdSetExtKeysList.get(i);
            Extend sdSetExt = (Extend)allSdExts.get(sdSetExtKey);
            pd = sdSetExt.getParent();
            // The whole entry is built inside this branch, so a parent already listed, as judged
            // by List.contains, adds nothing further.
            if(!tmpPdList.contains(pd)){
                tmpPdList.add(pd);

                String extKey;
                Extend ext;
                Controller ctrl;
                ArraySet daSet;

                String extStatus;
                String extFunctionalStatus;
                String extMaintenanceStatus;
                String extCapacityWithUnit;
                String extArrayID;

                LogicalDrive ld;
                StringBuffer extTitle;
                StringBuffer extText;
                Hashtable tmpExt;

                List extList = new ArrayList();
                ExtendSet extSet = pd.getExtendSet();
                Hashtable allExt = extSet.getAllExtent();
                Enumeration extKeys = allExt.keys();
                List extKeysList = Collections.list(extKeys);
                Collections.sort(extKeysList);
                for(int j = 0; j < extKeysList.size(); j++){
                    extKey = (String)extKeysList.get(j);
                    ext = (Extend)allExt.get(extKey);
                    extStatus        = ext.getAttributeOrg("status");

                    extFunctionalStatus = ext.getAttributeStaticOrg("functionalStatus");
                    extMaintenanceStatus = ext.getAttributeStaticOrg("maintenanceStatus");

                    extCapacityWithUnit = ext.getCapacityWithUnit();
                    extArrayID = ext.getArrayID();

                    extTitle = new StringBuffer();
                    extTitle.append(userBean.getMessage("The block information:")+"<br>");

                    if(!"255".equals(extArrayID)){
                        ctrl = pd.getController();

                        daSet = ctrl.getArraySet();
                        Hashtable allLd = daSet.getAllLogicalDrive();
                        ld = (LogicalDrive)allLd.get(extArrayID);
                        extTitle.append(userBean.getMessage("Assigned to")+ " ");

                        if(ld == null){
                            extTitle.append(userBean.getMessage("Invalid Logical Drive"));
                        }
                        else{
                            extTitle.append(ld.getDeviceID());
                        }

                        extTitle.append("<br>");
                    }

                    if("0".equals(extFunctionalStatus))
                        extTitle.append(userBean.getMessage("Status")+": "+userBean.getMessage("Offline")+"<br>");
                    else if("1".equals(extFunctionalStatus))
                        extTitle.append(userBean.getMessage("Status")+": "+userBean.getMessage("Functional")+"<br>");

                    if("0".equals(extMaintenanceStatus))
                        extTitle.append(userBean.getMessage("Background Activity")
                            + ": "
                            +userBean.getMessage("None"));
                    else if("1".equals(extMaintenanceStatus))
                        extTitle.append(userBean.getMessage("Background Activity")
                            + ": "
                            +userBean.getMessage("Synchronization"));
                    else if("2".equals(extMaintenanceStatus))
                        extTitle.append(userBean.getMessage("Background Activity")
                            + ": "
                            +userBean.getMessage("Rebuild"));
                    else if("3".equals(extMaintenanceStatus))
                        extTitle.append(userBean.getMessage("Background Activity")
                            + ": "
                            +userBean.getMessage("Migration"));
                    else if("4".equals(extMaintenanceStatus))
                        extTitle.append(userBean.getMessage("Background Activity")
                            + ": "
                            +userBean.getMessage("Initialization"));
                    else if("5".equals(extMaintenanceStatus))
                        extTitle.append(userBean.getMessage("Background Activity")
                            + ": "
                            +userBean.getMessage("Redundancy Check"));
                    else if("6".equals(extMaintenanceStatus))
                        extTitle.append(userBean.getMessage("Background Activity")
                                  + ": "
                                  + userBean.getMessage("Need Rebuild"));

                    extText = new StringBuffer();

                    //拓展block以Hashtable的形式添加到extList中
                    tmpExt = new Hashtable();
                    tmpExt.put("extID", ext.getExtID());
                    tmpExt.put("capacity", new Long(ext.getCapacity()));
                    tmpExt.put("extTitle", extTitle.toString());

                    if("0".equals(extStatus)){
                        extText.append(userBean.getMessage("Free"));
                        tmpExt.put("extColor", "black");
                    }
                    else if("1".equals(extStatus)){
                        // As in the untranslated form, assigned extents get no LD or JBOD suffix,
                        // though "&nbsp;" is still appended.
                        extText.append(userBean.getMessage(
                            "Assigned") + "&nbsp;");
                        tmpExt.put("extColor", "blue");
                    }
                    else if("2".equals(extStatus)){
                        extText.append(userBean.getMessage("Dedicated Spare"));
                        tmpExt.put("extColor", "orange");
                    }
                    else if("3".equals(extStatus)){
                        extText.append(userBean.getMessage("Global Spare"));
                        tmpExt.put("extColor", "orange");
                    }
                    else if("4".equals(extStatus)){
                        extText.append(userBean.getMessage("Invalid"));
                        tmpExt.put("extColor", "gray");
                    }

                    extText.append("<br>"+extCapacityWithUnit);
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
            }//if sd belong to pd
        }//for sd
        return pdList;
    }//getAllExtInSdSet

    /**
     * The patrol tab follows canBePatrol exactly.
     */
    public boolean showPatrolTab(){
        return canBePatrol();
    }//showPatrolTab

    /**
     * The locate tab follows canBeLocatedPd exactly.
     */
    public boolean showLocateTab(){
        return canBeLocatedPd();
    }//showLocateTab

    /**
     * Allows patrol only for a drive with status "1"; more than one extent always allows it, and
     * with one, patrol is refused only if the extent keyed "000" belongs to a logical drive whose
     * "raidLevel" is "10".
     */
    public boolean canBePatrol(){
        try{
            String status = getStatus();
            if(!"1".equals(status)){
                return false;
            }

            Hashtable allExts = getExtendSet().getAllExtent();
            if(allExts.size() > 1)
                return true;

            // With no extent keyed "000", an empty set included, ext is null, the next call
            // throws, and the catch returns false.
            Extend ext = (Extend)allExts.get("000");
            String arrID = ext.getArrayID();
            LogicalDrive ld = (LogicalDrive) ctrl.getArraySet().getAllLogicalDrive().get(arrID);
            // An extent whose array id names no known logical drive allows patrol.
            if(ld == null) return true;

            String raidLevel = ld.getAttributeOrg("raidLevel");
            if("10".equals(raidLevel))
                return false;
            else
                return true;
        }
        catch(Exception e){
            Debug.trace("canBePatrol e: " + e.toString());
            return false;
        }
    }//canBePatrol

    /**
     * Only enclosure id "255" disables locate; any other value, null included, enables it.
     */
    public boolean canBeLocatedPd(){
        String ecId = getEnclosureID();
        if("255".equals(ecId))
            return false;
        else
            return true;
    }//canBeLocatedPd

    /**
     * True only when the drive's status is "1", at least one extent has a status other than "0",
     * and no extent's array id names a logical drive in the controller's array set; a drive with
     * no extents keeps all_Free true and returns false.
     */
    public boolean canBeClearRAIDConfig() {
        String status = getStatus(); //PD status
        if(!"1".equals(status)){
            return false;
        }

        ExtendSet extSet = getExtendSet();
        Hashtable allExt = extSet.getAllExtent();
        Enumeration extKeys = allExt.keys();

        ArraySet daSet = ctrl.getArraySet();
        Hashtable allLd = daSet.getAllLogicalDrive();

        boolean all_Free = true;
        while(extKeys.hasMoreElements()){
            String extID = (String) extKeys.nextElement();
            Extend ext = (Extend) allExt.get(extID);
            String extArrayID = ext.getArrayID();
            String extStatus = ext.getAttributeOrg("status");//extent status
            if(extStatus.equalsIgnoreCase("0")==false)
                all_Free = false;
            
            // Any extent in an existing logical drive ends the scan with false, whatever the other
            // extents hold.
            LogicalDrive ld = (LogicalDrive)allLd.get(extArrayID);
            if(ld != null) //in an array
                return false;
        }
        
        if(all_Free){//all blocks free
            return false;
        }
        return true;
    }
    
    /**
     * Sends the "removeDiskMDD" action with an empty XML body through action(), returning its
     * native code, or -1 when the call throws.
     */
    public int clearRaidConfig() {
        int ret = -1;//-1 failed
        //PD action
        ret = action("removeDiskMDD", "");
        return ret;
    }
}//PhysicalDrive
