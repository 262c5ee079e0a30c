/*
 * Represents one controller of a subsystem: attribute reads, writes and actions go to native calls
 * addressed by subID and ctrlID, and the battery, drive, spare, enclosure and array sets are
 * discovered lazily. Each set getter rediscovers only while its is*Refresh flag is set and clears
 * it afterwards; refresh() and the rescan tokens of incoming events only set flags. A Timer
 * started by the constructor runs runEvent every three seconds, which parses event XML in
 * storeEvent, logs each event, gathers notifications and passes rescan tokens to discoverRaid. The
 * getFreeExtPd and getAdvPDsInFree families turn discovered drives into display Hashtables, and
 * featureMap holds capability flags.
 */
package com.alderia.raid;

import com.alderia.Debug;
import com.alderia.function.PMString;
import com.alderia.raid.util.EventBase;
import com.alderia.raid.util.EventSource;
import com.alderia.raid.util.NapaEvent;
import com.alderia.raid.util.RAIDLevel;
import com.alderia.raid.util.SystemEventDialog;
import com.alderia.raid.util.T3AcerRAIDLevel;
import com.alderia.shasta.dba.EventLog;
import com.alderia.shasta.dba.UserHostEventMap;
import com.alderia.shasta.dba.UserHostMap;
import com.alderia.shasta.dba.UtilityCfg;
import com.alderia.shasta.javabean.UserBean;
import com.alderia.shasta.servlet.DiscoverRaid;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

@SuppressWarnings({ "unchecked","rawtypes" })
public class Controller extends PMRaid {
    // Owning subsystem; getParent returns it and the "tree" rescan token calls its refresh.
    private Subsystem sub = null;
    private String subID = null;
    private String ctrlID = null;
    private String ctrlSN = null;
    // Cached results of the discovery getters, null until the matching getter first runs.
    // getStatus reads pdSet, sdSet, ecSet and daSet directly, so their getters must have run
    // before it; odSet is filled as a side effect of getPhysicalDriveSet.
    private Battery ba = null;
    private PhysicalDriveSet pdSet = null;
    private OtherDriveSet odSet = null;
    private SpareDriveSet sdSet = null;
    private EnclosureSet ecSet = null;
    private ArraySet daSet = null;

    // Dirty flags, one per cached set; they start true so the first getter call discovers.
    // isPdRefresh also governs odSet, which has no flag of its own.
    private boolean isBaRefresh = true;
    private boolean isPdRefresh = true;
    private boolean isSdRefresh = true;
    private boolean isEcRefresh = true;
    private boolean isDaRefresh = true;
    private List tagAllClasses = null;

    // Lock expiry in epoch milliseconds; the initial -1 is already in the past, so no user holds
    // the lock until setLock is called.
    private long lLockTime = -1L;
    private String lockUserID = null;
    // Null until setRAIDLevel succeeds; storeEvent tests it with instanceof, which is false for
    // null, so events then take the generic disk-event path.
    private RAIDLevel _raidLevel = null;
    // Passed to the NapaEvent source at construction. The UserBean parameters of the localized
    // getFreeExtPd and getAdvPDsInFree overloads shadow this field, so those methods use the
    // caller's bean for messages.
    private UserBean userBean = null;
    // Event catalogue used by storeEvent: definitions by id, the disk-event test, and description
    // text built from a parameter string.
    private EventSource evtSource = null;
    private Timer timerEvent = null;
    // Reentry guard for runEvent: set while a poll is in progress and reset in its finally block.
    private Boolean isRunning = Boolean.FALSE;

    // Period of the event poll in milliseconds; the first run has no delay.
    private static final long restTime = 3000;

    // Matches the info text of event 983052; group 2, the disk number, is the only group read.
    private static final Pattern EVENT_TMPL = Pattern.compile(
    "Logical drive \"(.*)\" rebuild on disk (\\d+) aborted at (\\d+)%");

    // Capability flags and other per-controller objects by name. Single calls on the wrapper are
    // synchronized; iterating needs the map's own lock, which dumpFeatures takes.
    private final Map featureMap = Collections.synchronizedMap(new HashMap());
    // Native bridge; every call carries subId and ctrlId to select this controller, and the int
    // results are handed back to callers unchanged.
    private native int apiGetAttribute(String subId, String ctrlId, Hashtable nameSet);
    private native int apiSetAttribute(String subId, String ctrlId, Hashtable nameSet);
    private native int apiAction(String subId, String ctrlId, String name, String xmlAction);
    private native int apiBinaryAction(String subId, String ctrlId, String name, byte[] buf);
    // Appends the ids of one object type to ids; the getters use the types "BA", "PD", "EC", "DA"
    // and "LD".
    private native int apiDiscover(String subId, String ctrlId, String type, List ids);
    // Returns pending events as XML text; runEvent treats an empty string as nothing to do.
    private native String getEvents(String subId, String ctrlId);

    public String getCtrlID(){
    	return ctrlID;
    }
    // Serial number shown in the source device text of every logged event.
    public void setCtrlSN(String sn) {
        ctrlSN = sn;
    }

    public String getCtrlSN() {
        return ctrlSN;
    }

    // Combines four set statuses in order: physical, spare, enclosure, array. The first "0"
    // returns at once; any "2" is kept unless a later set gives "0"; otherwise "1". Example:
    // physical "2" with enclosure "0" gives "0", physical "2" alone gives "2". Battery and other
    // drives are not consulted.
    @Override
    public String getStatus() {
        String status = "1";
        
        String pdSetStatus = pdSet.getStatus();
        if ("0".equals(pdSetStatus)) {
            status = "0";
            return "0";
        } else if ("2".equals(pdSetStatus)) {
            status = "2";
        }
        
        String sdSetStatus = sdSet.getStatus();
        if ("0".equals(sdSetStatus)) {
            status = "0";
            return "0";
        } else if ("2".equals(sdSetStatus)) {
            status = "2";
        }
        
        String ecSetStatus = ecSet.getStatus();
        if ("0".equals(ecSetStatus)) {
            status = "0";
            return "0";
        } else if ("2".equals(ecSetStatus)) {
            status = "2";
        }
        
        String daSetStatus = daSet.getStatus();
        if ("0".equals(daSetStatus)) {
            status = "0";
            return "0";
        } else if ("2".equals(daSetStatus)) {
            status = "2";
        }
        
        return status;
    }
    
    // A missing or non-numeric attribute leaves the default of 1 and is only traced.
    public int getMaxExtentPerDisk(){
    	int maxExtentPerDisk = 1;
    	try{
    		maxExtentPerDisk = Integer.parseInt(getAttributeOrg("maxExtentPerDisk"));
    	}
    	catch(Exception e)
    	{
    		Debug.trace("Controller exception============" + e.getMessage());
    	}
    	return maxExtentPerDisk;
    }

    // Replaces any current lock. The minute product is computed in int before it is added to the
    // long time, so 30 minutes adds 1,800,000 ms, while values above 35791 minutes overflow.
    public void setLock(int minutes, String lockUserID) {
        lLockTime = Calendar.getInstance().getTimeInMillis() + minutes*60*1000;
        this.lockUserID = lockUserID;
    }

    // The holder is reported only while the current time is before the expiry; at or after it null
    // is returned, though lockUserID itself is kept.
    public String getLockUserId() {
        long lCurTime = Calendar.getInstance().getTimeInMillis();
        if( lCurTime >= lLockTime )
        {
            return null;
        }
        else
        {
            return lockUserID;
        }
    }

    // Formats the stored expiry whether or not it has passed or was ever set.
    public String getLockReleaseTime() {
        SimpleDateFormat dateFmt = new SimpleDateFormat(
            "yyyy/MM/dd HH:mm:ss");
        return dateFmt.format(new Date(lLockTime));
    }

    public Subsystem getParent() {
        return sub;
    }
    public RAIDLevel getRAIDLevel()
    {
        return _raidLevel;
    }
    // The class name is resolved inside com.alderia.raid.util and must have a no-argument
    // constructor. On failure the previous level stays in place and is not registered again.
    public void setRAIDLevel(String objRaidLevelName)
    {
        try{
            _raidLevel = (RAIDLevel)java.lang.Class.forName(
                "com.alderia.raid.util."+objRaidLevelName).newInstance();
            // Registered under "raidlevel", so queryFeature("raidlevel") returns the same object
            // as getRAIDLevel.
            featureMap.put("raidlevel", _raidLevel);
        }
        catch(Exception e)
        {
            Debug.trace("Controller Load RAIDLevel fail."+e.getMessage());
        }
    }
    // Constructing a controller starts event polling at once; release stops it.
    public Controller(Subsystem sub, String subID, String ctrlID) {
        this.sub = sub;
        this.subID = subID;
        this.ctrlID = ctrlID;
        
        // Read once here as the controller's display name.
        deviceID = getAttributeOrg("adapterName");

        // The event source is built on a fresh UserBean, not on any caller's bean.
        userBean = new UserBean();
        evtSource = new NapaEvent(userBean);

         // Start event receiver
        timerEvent = new Timer();
        // Runs runEvent on the Timer's own thread immediately and then every restTime ms. The
        // no-argument Timer uses a non-daemon thread, which stays alive until release cancels it.
        timerEvent.schedule(new TimerTask() {
            public void run() {
                runEvent();
            }
        }, 0, restTime);

    }

    protected void finalize() {
        release();
    }
    // Cancels the poll timer; a runEvent already executing finishes, and no further runs are
    // scheduled. A cancelled Timer cannot take new tasks.
    public void release() {
        timerEvent.cancel();
    }
    // One poll: fetch events, store them, then apply their rescan tokens. It is public, so calls
    // from outside the timer go through the same guard.
    public void runEvent() {
        synchronized(isRunning)
        {
            // A call that finds another poll in progress returns without touching the flag,
            // leaving the reset to the running call.
            if(isRunning.booleanValue()) return;
            isRunning = Boolean.TRUE;
        }
        try
        {
            String entXml = getEvents(subID, ctrlID);
            // The return inside try still passes through finally, so the flag is cleared even when
            // there are no events. A null result fails here and ends in the outer catch.
            if (entXml.length() == 0) return;

            try {
                // storeEvent returns null after any parse or logging failure, and then no rescan
                // happens for that batch.
                List evtRescanList = storeEvent(entXml.getBytes());
                if (evtRescanList != null) {
                    discoverRaid(evtRescanList);
                }
            } catch(Exception e) {
                Debug.trace("Controller-Event error: " + e.toString()) ;
            }
        }
        catch(Exception e)
        {
            Debug.trace("Controller-EventReceiver.run() e: " + e.toString());
        }
        finally
        {
            isRunning = Boolean.FALSE;
        }
    }

   // Parses a batch of event elements, each with timeStamp, id, severity, arrayName and info
   // children plus optional parameter children carrying a value attribute. Each event is written
   // to the event log in turn and may be queued for notification; rescan tokens of known events
   // are collected without duplicates and returned. Any exception, such as a missing child or a
   // non-numeric id, ends the batch with null, and events already logged stay logged.
   private List storeEvent(byte[] evtXMLBytes){
        ByteArrayInputStream inEvtXml = null;
        try {
            inEvtXml = new ByteArrayInputStream(evtXMLBytes);
            SAXBuilder builder = new SAXBuilder();
            builder.setIgnoringElementContentWhitespace(true);
            // Turning off external general and parameter entities keeps the parser from loading
            // outside content that the event XML refers to.
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            Document doc = builder.build(inEvtXml);
            Element rootTag = doc.getRootElement();

            List evtRescanList = new ArrayList();
            // Only direct event children of the root are read; other elements are ignored.
            List allEvtTag = rootTag.getChildren("event");
            List allEventData = new ArrayList();

            for (int evtCnt = 0;evtCnt < allEvtTag.size(); evtCnt++) {
                Element eventTag = (Element) allEvtTag.get(evtCnt);
                String timeStamp =
                    eventTag.getChild("timeStamp").getValue();
                String id =
                    eventTag.getChild("id").getValue();
                String severity =
                    eventTag.getChild("severity").getValue();
                String arrayName =
                    eventTag.getChild("arrayName").getValue();
                String info =
                    eventTag.getChild("info").getValue();

                List allParams = eventTag.getChildren("parameter");

                long currentTime =
                    Calendar.getInstance().getTimeInMillis();

                long lEventID = Long.parseLong(id);
                // Parameter string form: arrayName, ';', then each value followed by ','. Example:
                // array "DA0" with values 0 and 5 gives "DA0;0,5,". A parameter without a value
                // attribute appends "null".
                StringBuffer sParams = new StringBuffer(arrayName+";");
                Iterator itParams = allParams.iterator();
                while(itParams.hasNext()) {
                    Element obj = (Element)itParams.next();
                    sParams.append(obj.getAttributeValue("value"))
                        .append(",");
                }

                // For event 983052 the second value is replaced by the disk number parsed from the
                // info text, when the text matches EVENT_TMPL.
                if(lEventID == 983052L) {
                    Matcher m = EVENT_TMPL.matcher(info);
                    if(m.find()){
                        String diskId = m.group(2);
                        String parameterStr = sParams.toString() ;
                        int idx = parameterStr.indexOf(';');
                        // Splitting drops the trailing empty token, so "0,7,50," yields three
                        // values.
                        String[] Params =
                            parameterStr.substring(idx+1).split(",");
                        // With at least three values, value 1 takes the disk id. Example: info
                        // 'Logical drive "LD1" rebuild on disk 4 aborted at 50%' with
                        // "DA0;0,7,50," becomes "DA0;0,4,50,".
                        if(Params.length >= 3) Params[1] = diskId;
                        sParams = null;
                        sParams = new StringBuffer(arrayName+";");
                        for(int p=0; p < Params.length; p++){
                            sParams.append(Params[p]).append(",");
                        }
                   }
                }

                // Known ids override the XML severity with the catalogue level and contribute
                // their comma-separated rescan tokens; unknown ids keep the XML severity and are
                // only printed to the console.
                EventBase.Event event = evtSource.getEventById(lEventID);
                if(event != null) {
                    severity = String.valueOf(event.getLevel());
                    String evtRescan = event.getRescan();

                    if(evtRescan != null) {
                        String[] evtRescans = PMString.split(evtRescan,',');
                        for(int rescanCnt = 0; rescanCnt < evtRescans.length;
                            rescanCnt++) {
                            if(!evtRescanList.contains(evtRescans[rescanCnt]))
                            {
                                evtRescanList.add(evtRescans[rescanCnt]);
                            }
                        }
                    }
                }else{
                    System.out.println("Unknow event id is-"+lEventID);
                    System.out.println("Unknow event description-"+info);
                    System.out.println("Parameter "+sParams.toString());
                    System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
                }

                // Must be numeric; otherwise the whole batch ends in the catch.
                int iEventType = Integer.parseInt(severity);
                EventLog evtLog = new EventLog();
                // Host reached through the inherited ctrl field's subsystem; its address keys the
                // log row and the notification lookup.
                Host host = ctrl.getParent().getParent();
                evtLog.setHost(host.getHostAddress());
                evtLog.setEventID(lEventID);
                evtLog.setEventType(iEventType);
                evtLog.setTime(Host.getNativeLocalTime());
                // Position of the event within this batch.
                evtLog.setBatchNo(evtCnt);
                evtLog.setDescription(info);
                evtLog.setParams(sParams.toString());
                // Source device text: the subsystem id followed by " - Controller " and the serial
                // number.
                evtLog.setSrcDevID(
                        getSubsystem()
                        .getDeviceID()+" - Controller "+getCtrlSN()
                        );
                evtLog.setDeviceID("---");

                // Disk events are rewritten before logging: the array name and the first value are
                // replaced by a drive label, and the description is rebuilt from the catalogue
                // with the new parameters.
                if( getRAIDLevel() instanceof T3AcerRAIDLevel )
                {
                    if(evtSource.isDiskEvent(lEventID))
                    {
                        // The first parameter is the drive id; a disk event without parameters
                        // throws here and ends the batch.
                        String pdid = ((Element)allParams.get(0))
                            .getAttributeValue("value");
                        String acerParams = sParams.toString();

                        try{
                            // Drive ids "2" and "3" map to "eSATA 2" and "eSATA 1"; other ids are
                            // shown one higher, so "0" becomes "1". A non-numeric id throws
                            // NumberFormatException, which this catch does not handle.
                            if(pdid.equalsIgnoreCase("2")){
                                pdid = "eSATA 2";
                            }else if(pdid.equalsIgnoreCase("3")){
                                pdid = "eSATA 1";
                            }else{
                                pdid =
                                    String.valueOf(Integer.valueOf(pdid)+1);
                            }
                            // Keeps everything from the first comma on. Example: "DA0;0,5," with
                            // id "0" becomes ";1,5,".
                            int firstComma = acerParams.indexOf(",");
                            acerParams =
                                ";"+ pdid + acerParams.substring(firstComma);
                        }catch(java.lang.NullPointerException e){
                            // Reached when the drive id is null and the comparison above throws;
                            // the parameters then stay as built.
                            acerParams = sParams.toString();
                        }

                        // setCurrentEvent has to come first, since getDescription takes no event
                        // id.
                        evtSource.setCurrentEvent(lEventID);
                        info = evtSource.getDescription(acerParams,0,"");

                        evtLog.setDescription(info);
                        evtLog.setParams(acerParams);
                    }
                }else if(evtSource.isDiskEvent(lEventID)){
                    // Other RAID levels keep the raw drive id: "DA0;0,5," becomes ";0,5,".
                    String channelParams = sParams.toString();
                    String pdid =
                        ((Element)allParams.get(0)).getAttributeValue("value");
                    int firstComma = channelParams.indexOf(",");
                    channelParams = ";"+ pdid + channelParams.substring(firstComma);

                    evtSource.setCurrentEvent(lEventID);
                    info = evtSource.getDescription(channelParams,0,"");
                    evtLog.setDescription(info);
                    evtLog.setParams(channelParams);
                }
                // A failed insert is only traced; notification and the next event still proceed.
                boolean rtn = evtLog.create();
                if (!rtn) {
                    Debug.trace("Controller-record event log error: " +
                        evtLog.getErrorMsg());
                }
                // No dialog on the host means no notification is collected.
                SystemEventDialog evtDialog =
                    getParent()
                    .getParent().getEventDialog();

                if(evtDialog != null) {
                    List allUsrHostEvent =
                        UserHostEventMap.findByHostIDEventID(
                            evtLog.getHost(),evtLog.getEventID()
                    );

                    for (int j=0; j < allUsrHostEvent.size(); j++) {
                        UserHostEventMap usrHostEvt =
                            (UserHostEventMap)allUsrHostEvent.get(j);
                        String userID = usrHostEvt.getUserID();

                        // Only mappings of the user "admin" are checked, and the event is queued
                        // unless that user's notification setting on this host is NOPERMISSION.
                        // One queue entry is added per matching mapping row.
                        if("admin".equals(userID)) {
                            UserHostMap usrHost = new UserHostMap();
                            usrHost.load(userID, evtLog.getHost());
                            int evtPermission =
                                usrHost.getEventNotification();
                            if(evtPermission != UserHostMap.NOPERMISSION)
                            {
                                allEventData.add(evtLog);
                            }
                        }

                    }

                }
            }

            // The notification is shown only when the config value equals "1", ignoring case, and
            // is called even when no event was queued.
            String isDisplay =
                UtilityCfg.getConfigValue("showSystemEventNotification");

            if(isDisplay != null
                && isDisplay.equalsIgnoreCase("1")){
                getParent().getParent()
                    .showEventNotification(allEventData);
            }

            // The same list object is emptied after the call returns, so a receiver that needs the
            // events later must copy them.
            allEventData.clear();
            allEventData =null;

            return evtRescanList;
        } catch(Exception e) {
            // Every failure of the batch lands here; null tells runEvent to skip rescans.
            Debug.trace("Event error: " + e.toString());
            System.out.println("472-Exception occurred");
            System.out.println(e.getMessage());
            e.printStackTrace();
            return null;
        } finally {
            if (inEvtXml != null) {
                try {
                    inEvtXml.close();
                } catch(Exception e) {
                    System.out.println("478-Exception occurred");
                    System.out.println(e.getMessage());
                }
            }
        }
    }

    // The "tree" token rebuilds the whole subsystem and rediscovers everything, and other tokens
    // are ignored in that case. Otherwise only cache flags are set; nothing is rediscovered until
    // the matching getter runs. Tokens are compared by their text before the first '-'.
    private void discoverRaid(List evtRescanList) throws JDOMException,
        IOException {
        if (evtRescanList.contains("tree")) {
            sub.refresh();
            DiscoverRaid.discover();
        } else {
            for(int rescanListCnt = 0; rescanListCnt < evtRescanList.size();
                rescanListCnt++) {
                String rescan = (String)evtRescanList.get(rescanListCnt);
                // Example: a token "pd-3" is treated as "pd"; a token without '-' is used whole.
                String rescanObj = PMString.left(rescan, '-');

                // Drive tokens also mark the spare set, because getSpareDriveSet derives spares
                // from physical-drive extents.
                if("pdSet".equals(rescanObj)) {
                    this.isPdRefresh = true;
                    this.isSdRefresh = true;
                } else if("pd".equals(rescanObj)) {
                    this.isPdRefresh = true;
                    this.isSdRefresh = true;
                } else if("daSet".equals(rescanObj)) {
                    this.isDaRefresh = true;
                } else if("ld".equals(rescanObj)) {
                    this.isDaRefresh = true;
                } else if("ecSet".equals(rescanObj)) {
                    this.isEcRefresh = true;
                } else if("ec".equals(rescanObj)) {
                    this.isEcRefresh = true;
                } else if("ba".equals(rescanObj)) {
                    this.isBaRefresh = true;
                } else if("...".equals(rescanObj)) {
                    // skip
                }

            }
        }
    }

    // Marks all five sets stale without discovering anything; the next getter call rediscovers.
    // The other drive set follows isPdRefresh.
    public void refresh() {
        this.isPdRefresh = true;
        this.isSdRefresh = true;
        this.isEcRefresh = true;
        this.isDaRefresh = true;
        this.isBaRefresh = true;
        this.attributeRefresh();
    }

    // Native pass-through addressed by this controller's ids; nameSet is handed over as is.
    public int getAttribute(Hashtable nameSet) {

        return apiGetAttribute(this.subID, this.ctrlID, nameSet);
    }

    public int setAttribute(Hashtable nameSet) {
        return apiSetAttribute(this.subID, this.ctrlID, nameSet);
    }

    public int action(String name, String xmlAction) {
        return apiAction(this.subID, this.ctrlID, name, xmlAction);
    }

    // Reads the whole stream into memory and sends it as one byte array through apiBinaryAction.
    // An IOException returns -1 without a native call. The stream is not closed here, so the
    // caller keeps ownership of it.
    public int action(String name, InputStream buffer) {
        int ret = 0;

        ByteArrayOutputStream outTmp = new ByteArrayOutputStream();
        try {
            byte[] tmp = new byte[32768];
            int len = 0;
            // The loop stops on -1 at end of stream, and also on a read of 0 bytes.
            while((len=buffer.read(tmp)) > 0) {
                outTmp.write(tmp,0,len);
            }
        } catch(IOException ioe) {
            Debug.trace("Controller-" + ioe.toString());
            return -1;
        }
        byte buf[] = outTmp.toByteArray();
        ret = apiBinaryAction(this.subID, this.ctrlID, name, buf);

        return ret;
    }

    // Sends the playSound action with empty XML; the result is dropped.
    public void beep() {
        action("playSound", "");
    }

    // Cached unless isBaRefresh is set. On rediscovery the old battery is dropped first, so a
    // controller that reports no "BA" id returns null; only the first id is used.
    public Battery getBattery() {

        if(!this.isBaRefresh) {
            return this.ba;
        } else {
            this.ba = null;
        }

        List ids = new ArrayList();
        apiDiscover(this.subID, this.ctrlID, "BA", ids);
        if(ids.size() > 0) {
            // A new Battery is built on every rediscovery rather than refreshing the old one.
            Battery ba = new Battery(this.subID, this.ctrlID, (String)ids.get(0));
            this.ba = ba;
        }

        isBaRefresh = false;
        return this.ba;
    }

    // Discovers "PD" ids and keeps type-0 drives in pdSet; types 1, 2 and 3 are wrapped as
    // OtherDrive in odSet and any other type is dropped. The first call builds both sets; later
    // calls reconcile pdSet in place: vanished ids are removed, known ids refreshed, new ids
    // classified.
    public PhysicalDriveSet getPhysicalDriveSet() {
         if(!this.isPdRefresh) {
            return this.pdSet;
        }
        List ids = new ArrayList();
        apiDiscover(this.subID, this.ctrlID, "PD", ids);
        if(this.pdSet == null) {
            this.pdSet = new PhysicalDriveSet();
            this.odSet = new OtherDriveSet();
            for(int i = 0; i < ids.size(); i++) {
                String id = (String)ids.get(i);
                PhysicalDrive pd = new PhysicalDrive(this.subID, this.ctrlID, id);
                String pdType = pd.getPdType();

                if("0".equals(pdType)) {
                    this.pdSet.addPhysicalDrive(pd);
                } else if ("1".equals(pdType) || "2".equals(pdType) || "3".equals(pdType)) {
                    OtherDrive od = new OtherDrive(pd);
                    this.odSet.addOtherDrive(od);
                }
            }
        } else {
            // Removing during this enumeration does not throw, since Hashtable's key enumeration
            // is not fail-fast.
            Hashtable allPd = this.pdSet.getAllPhysicalDrive();
            Enumeration pdKeys = allPd.keys();
            while(pdKeys.hasMoreElements()) {
                String pdKey = (String)pdKeys.nextElement();
                if(!ids.contains(pdKey)) {
                    allPd.remove(pdKey);
                }
            }

            // odSet is rebuilt from scratch on every rediscovery. Other drives never enter pdSet,
            // so their ids always reach the else branch below and get a new OtherDrive.
            this.odSet = new OtherDriveSet();
            for(int i = 0; i < ids.size(); i++) {
                String id = (String)ids.get(i);
                if(allPd.containsKey(id)){
                    PhysicalDrive pd = (PhysicalDrive)allPd.get(id);
                    pd.refresh();
                } else {
                    PhysicalDrive pd = new PhysicalDrive(this.subID, this.ctrlID, id);
                    String pdType = pd.getPdType();

                    if("0".equals(pdType)) {
                        this.pdSet.addPhysicalDrive(pd);
                    } else if ("1".equals(pdType) || "2".equals(pdType) || "3".equals(pdType)) {
                        OtherDrive od = new OtherDrive(pd);
                        this.odSet.addOtherDrive(od);
                    }
                }
            }
        }

        isPdRefresh = false;
        return this.pdSet;
    }

    // Returns the cached odSet when no physical-drive rediscovery is pending.
    public OtherDriveSet getOtherDriveSet() {
        // the other drive set is filled while discovering physical drives
        getPhysicalDriveSet();
        return this.odSet;

    }

    // Collects the extents of status "2" or "3" from every physical drive, the values getFreeExtPd
    // labels dedicated and global spare. The set object is kept and emptied before refilling, so
    // holders of the old reference see the new content.
    public SpareDriveSet getSpareDriveSet() {
        if(!this.isSdRefresh) {
            return this.sdSet;
        }

        if(this.sdSet == null) {
            this.sdSet = new SpareDriveSet();
        } else {
            this.sdSet.getAllExtent().clear();
        }

        // The local pdSet hides the field; calling the getter first rediscovers drives if their
        // flag is set.
        PhysicalDriveSet pdSet = getPhysicalDriveSet();
        Hashtable allPd = pdSet.getAllPhysicalDrive();
        Enumeration pdKeys = allPd.keys();
        while(pdKeys.hasMoreElements()) {
            String pdKey = (String)pdKeys.nextElement();
            PhysicalDrive pd = (PhysicalDrive)allPd.get(pdKey);
            ExtendSet extSet = pd.getExtendSet();
            Hashtable allExt = extSet.getAllExtent();
            Enumeration extKeys = allExt.keys();
            while(extKeys.hasMoreElements()) {
                String extKey = (String)extKeys.nextElement();
                Extend ext = (Extend)allExt.get(extKey);
                String extStatus = ext.getStatus();

                if("2".equals(extStatus) || "3".equals(extStatus)) {
                    this.sdSet.addExtent(ext);
                }
            }
        }

        isSdRefresh = false;
        return this.sdSet;
    }

    // Same reconcile steps as physical drives, for "EC" ids: build on the first call, then remove
    // vanished ids, refresh known ones and add new ones.
    public EnclosureSet getEnclosureSet() {
        if(!this.isEcRefresh) {
            return this.ecSet;
        }

        List ids = new ArrayList();
        apiDiscover(this.subID, this.ctrlID, "EC", ids);

        if(this.ecSet == null) {
            this.ecSet = new EnclosureSet();
            for(int i = 0; i < ids.size(); i++) {
                String id = (String)ids.get(i);
                Enclosure ec = new Enclosure(this.subID, this.ctrlID, id);
                this.ecSet.addEnclosure(ec);
            }
        } else {
            Hashtable allEc = this.ecSet.getAllEnclosure();
            Enumeration ecKeys = allEc.keys();
            while(ecKeys.hasMoreElements()) {
                String ecKey = (String)ecKeys.nextElement();
                if(!ids.contains(ecKey)) {
                    allEc.remove(ecKey);
                }
            }

            for(int i = 0; i < ids.size(); i++) {
                String id = (String)ids.get(i);
                if(allEc.containsKey(id)) {
                    Enclosure ec = (Enclosure)allEc.get(id);
                    ec.refresh();
                } else {
                    Enclosure ec = new Enclosure(this.subID, this.ctrlID, id);
                    this.ecSet.addEnclosure(ec);
                }
            }
        }

        isEcRefresh = false;
        return this.ecSet;
    }

    // Forces the next getArraySet call to rediscover arrays and logical drives.
    public void setRefreshDaFlag() {
        isDaRefresh = true;
    }

    // Discovers "DA" and "LD" ids and reconciles both tables of daSet in place, so references to
    // the ArraySet stay valid across rediscoveries.
    public ArraySet getArraySet() {
        if(!this.isDaRefresh) {
            return this.daSet;
        }
        // Both id lists are fetched before either table changes.
        List daIDs = new ArrayList();
        apiDiscover(this.subID, this.ctrlID, "DA", daIDs);

        List ldIDs = new ArrayList();
        apiDiscover(this.subID, this.ctrlID, "LD", ldIDs);

        if(this.daSet == null) {
            this.daSet = new ArraySet();
            for(int i = 0; i < daIDs.size(); i++) {
                String id = (String)daIDs.get(i);
                DiskArray da = new DiskArray(this.subID, this.ctrlID, id);
                this.daSet.addDiskArray(da);
            }

            for(int i = 0; i < ldIDs.size(); i++) {
                String id = (String)ldIDs.get(i);
                LogicalDrive ld = new LogicalDrive(this.subID, this.ctrlID, id);
                this.daSet.addLogicalDrive(ld);
            }
        } else {
            // getAllDiskArray returns the live table, so removing from it changes daSet.
            Hashtable allDa = this.daSet.getAllDiskArray();
            Enumeration daKeys = allDa.keys();
            while(daKeys.hasMoreElements()) {
                String daKey = (String)daKeys.nextElement();
                if(!daIDs.contains(daKey)) {
                    allDa.remove(daKey);
                }
            }

            for(int i = 0; i < daIDs.size(); i++) {
                String id = (String)daIDs.get(i);
                if(allDa.containsKey(id)) {
                    DiskArray da = (DiskArray)allDa.get(id);
                    da.refresh();
                } else {
                    DiskArray da = new DiskArray(this.subID, this.ctrlID, id);
                    this.daSet.addDiskArray(da);
                }

            }

            // Logical drives are reconciled after arrays by the same remove, refresh and add
            // steps.
            Hashtable allLd = this.daSet.getAllLogicalDrive();
            Enumeration ldKeys = allLd.keys();
            while(ldKeys.hasMoreElements()) {
                String ldKey = (String)ldKeys.nextElement();
                if(!ldIDs.contains(ldKey)) {
                    allLd.remove(ldKey);
                }
            }

            for(int i = 0; i < ldIDs.size(); i++) {
                String id = (String)ldIDs.get(i);
                if(allLd.containsKey(id)) {
                    LogicalDrive ld = (LogicalDrive)allLd.get(id);
                    ld.refresh();
                } else {
                    LogicalDrive ld = new LogicalDrive(this.subID, this.ctrlID, id);
                    this.daSet.addLogicalDrive(ld);
                }
            }
        }

        isDaRefresh = false;
        return this.daSet;
    }

    // Same as a minimum size of 0: a free extent then always counts as usable.
    public List getFreeExtPd() {
        return getFreeExtPd(0);
    }

    // Builds one Hashtable per physical drive for display, listing every extent with id, array id,
    // capacity, HTML title, text and color. A drive is listed when at least one extent is usable:
    // free and at least minExtSize, or of a status not handled below, which is not counted.
    // Example: extents assigned, free 100 and free 20 with minExtSize 50 give cnt 2 of 3, so the
    // drive is listed; a drive with no extents is not.
    public List getFreeExtPd(long minExtSize) {
        List pdList = new ArrayList();
        PhysicalDriveSet pdSet = getPhysicalDriveSet();
        Hashtable allPd = pdSet.getAllPhysicalDrive();
        Enumeration pdKeys = allPd.keys();
        List pdKeysList = Collections.list(pdKeys);
        // Ids are sorted as text, so "10" comes before "2".
        Collections.sort(pdKeysList);//sort the keys
        for (int i = 0; i < pdKeysList.size(); i++) {
            String pdKey = (String) pdKeysList.get(i);
            PhysicalDrive pd = (PhysicalDrive) allPd.get(pdKey);

            List extList = new ArrayList();
            int cnt = 0;
            ExtendSet extSet = pd.getExtendSet();
            Hashtable allExt = extSet.getAllExtent();
            Enumeration extKeys = allExt.keys();
            List extKeysList = Collections.list(extKeys);
            Collections.sort(extKeysList);
            for (int j = 0; j < extKeysList.size(); j++) {
                String extKey = (String) extKeysList.get(j);
                Extend ext = (Extend) allExt.get(extKey);

                long extCapacity = ext.getCapacity();

                String extStatus = ext.getAttributeOrg("status");
                String extFunctionalStatus = ext.getAttributeOrg("functionalStatus");
                String extMaintenanceStatus = ext.getAttributeOrg("maintenanceStatus");

                String extCapacityWithUnit = ext.getCapacityWithUnit();

                String extArrayID = ext.getArrayID();
                // displays different tooltip base on the extent status
                StringBuffer extTitle = new StringBuffer();
                extTitle.append("The block information:<br>");

                // Any array id other than "255" adds an assignment line naming the logical drive
                // with that id. The lookup goes through getArraySet, which may rediscover arrays
                // when their flag is set.
                if (!"255".equals(extArrayID)) {
                    Controller ctrl = pd.getController();
                    ArraySet daSet = ctrl.getArraySet();
                    Hashtable allLd = daSet.getAllLogicalDrive();
                    LogicalDrive ld = (LogicalDrive) allLd.get(extArrayID);
                    String ldName = ld.getDeviceID();
                    extTitle.append("Assigned to " + ldName + "<br>");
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
                tmpExt.put("arrayID", extArrayID);
                tmpExt.put("capacity", new Long(ext.getCapacity()));
                tmpExt.put("extTitle", extTitle.toString());
                // color display of extent status
                if ("0".equals(extStatus)) {
                    extText.append("Free");
                    tmpExt.put("extColor", "black");
                    //If extent capacity is free, but not enough, can't create LogicalDrive
                    if (extCapacity < minExtSize) {
                        cnt++;
                    }
                } else if ("1".equals(extStatus)) {
                    extText.append("Assigned");
                    tmpExt.put("extColor", "blue");
                    cnt++;
                } else if ("2".equals(extStatus)) {
                    extText.append("Dedicated Spare");
                    tmpExt.put("extColor", "orange");
                    cnt++;
                } else if ("3".equals(extStatus)) {
                    extText.append("Global Spare");
                    tmpExt.put("extColor", "orange");
                    cnt++;
                } else if ("4".equals(extStatus)) {
                    extText.append("Invalid");
                    tmpExt.put("extColor", "gray");
                    cnt++;
                }
                extText.append("<br>" + extCapacityWithUnit);
                tmpExt.put("extText", extText.toString());
                extList.add(tmpExt);
            }
            // cnt counts extents that cannot be used, so at least one usable extent is required.
            if (cnt < extKeysList.size()) {
                Hashtable tmpPd = new Hashtable();
                tmpPd.put("allExtSize", new Integer(allExt.size()));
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
     * Get advance PhysicalDrive List, that is, the PD just has one extent, which
     * is Free and the size of it is equal or larger than the minest physical drive.
     *
     * @return PhysicalDrive List
     */
    public List getAdvPDsInFree() {
        return getAdvPDsInFree(0);
    }

    // Like getFreeExtPd but only for drives with at most one extent, listed only when no extent is
    // unusable. A drive with no extents passes both tests and is listed with an empty extent list.
    public List getAdvPDsInFree(long minExtSize) {
        List pdList = new ArrayList();
        Hashtable allPDs = getPhysicalDriveSet().getAllPhysicalDrive();
        Enumeration pdKeys = allPDs.keys();
        List pdKeysList = Collections.list(pdKeys);
        Collections.sort(pdKeysList);
        for (int cntPdKeys = 0; cntPdKeys < pdKeysList.size(); cntPdKeys++) {
            PhysicalDrive pd = (PhysicalDrive) allPDs.get(pdKeysList.get(cntPdKeys));
            Hashtable allExts = pd.getExtendSet().getAllExtent();
            // Just include the PD which has at most one extent.
            if(allExts.size() <= 1) {
                List extList = new ArrayList();
                // Example: a single free extent of 40 with minExtSize 50 gives cnt 1, and the
                // drive is left out.
                int cnt = 0;

                Enumeration extKeys = allExts.keys();
                List extKeysList = Collections.list(extKeys);
                Collections.sort(extKeysList);
                for (int j = 0; j < extKeysList.size(); j++) {
                    String extKey = (String) extKeysList.get(j);
                    Extend ext = (Extend) allExts.get(extKey);
                    long extCapacity = ext.getCapacity();

                    String extStatus = ext.getAttributeOrg("status");
                    String extFunctionalStatus = ext.getAttributeOrg("functionalStatus");
                    String extMaintenanceStatus = ext.getAttributeOrg("maintenanceStatus");

                    String extCapacityWithUnit = ext.getCapacityWithUnit();

                    String extArrayID = ext.getArrayID();
                    // displays different tooltip base on the extent status
                    StringBuffer extTitle = new StringBuffer();
                    extTitle.append("The block information:<br>");

                    if (!"255".equals(extArrayID)) {
                        Controller ctrl = pd.getController();
                        ArraySet daSet = ctrl.getArraySet();
                        Hashtable allLd = daSet.getAllLogicalDrive();
                        LogicalDrive ld = (LogicalDrive) allLd.get(extArrayID);
                        String ldName = ld.getDeviceID();
                        extTitle.append("Assigned to " + ldName + "<br>");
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
                    tmpExt.put("arrayID", extArrayID);
                    tmpExt.put("capacity", new Long(ext.getCapacity()));
                    tmpExt.put("extTitle", extTitle.toString());
                    // color display of extent status
                    if ("0".equals(extStatus)) {
                        extText.append("Free");
                        tmpExt.put("extColor", "black");
                        //If extent capacity is free, but not enough, can't create LogicalDrive
                        if (extCapacity < minExtSize) {
                            cnt++;
                        }
                    } else if ("1".equals(extStatus)) {
                        extText.append("Assigned");
                        tmpExt.put("extColor", "blue");
                        cnt++;
                    } else if ("2".equals(extStatus)) {
                        extText.append("Dedicated Spare");
                        tmpExt.put("extColor", "orange");
                        cnt++;
                    } else if ("3".equals(extStatus)) {
                        extText.append("Global Spare");
                        tmpExt.put("extColor", "orange");
                        cnt++;
                    } else if ("4".equals(extStatus)) {
                        extText.append("Invalid");
                        tmpExt.put("extColor", "gray");
                        cnt++;
                    }
                    extText.append("<br>" + extCapacityWithUnit);
                    tmpExt.put("extText", extText.toString());
                    extList.add(tmpExt);
                }
                // displays the PD only when its extents are all free
                if (cnt < 1) {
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

    // Localized getFreeExtPd with a minimum size of 0.
    public List getFreeExtPd(UserBean userBean){
    	return getFreeExtPd(userBean, 0L);
    }
    
    // Same selection as getFreeExtPd(long); tooltip and text pass through the given bean's
    // getMessage, and an array id with no matching logical drive is named " Invalid Logical
    // Drive".
    public List getFreeExtPd(UserBean userBean, long minExtSize){
        List pdList = new ArrayList();
        PhysicalDriveSet pdSet = getPhysicalDriveSet();
        Hashtable allPd = pdSet.getAllPhysicalDrive();
        Enumeration pdKeys = allPd.keys();

        List pdKeysList = Collections.list(pdKeys);

        Collections.sort(pdKeysList);

        for(int i = 0; i < pdKeysList.size(); i++) {
            String pdKey = (String)pdKeysList.get(i);
            PhysicalDrive pd = (PhysicalDrive)allPd.get(pdKey);
            List extList = new ArrayList();
            int cnt = 0;
            ExtendSet extSet = pd.getExtendSet();
            Hashtable allExt = extSet.getAllExtent();
            Enumeration extKeys = allExt.keys();
            List extKeysList = Collections.list(extKeys);

            Collections.sort(extKeysList);

            for(int j = 0; j < extKeysList.size(); j++) {
                String extKey = (String)extKeysList.get(j);
                Extend ext = (Extend)allExt.get(extKey);
                long extCapacity = ext.getCapacity();
                String extStatus = ext.getAttributeOrg("status");
                String extFunctionalStatus = ext.getAttributeOrg("functionalStatus");
                String extMaintenanceStatus = ext.getAttributeOrg("maintenanceStatus");
                String extCapacityWithUnit = ext.getCapacityWithUnit();
                String extArrayID = ext.getArrayID();
                StringBuffer extTitle = new StringBuffer();

                extTitle.append(userBean.getMessage("The block information:") + "<br>");

                if(!"255".equals(extArrayID)) {
                    Controller ctrl = pd.getController();
                    ArraySet daSet = ctrl.getArraySet();
                    Hashtable allLd = daSet.getAllLogicalDrive();
                    LogicalDrive ld= (LogicalDrive)allLd.get(extArrayID);
                    String ldName = " Invalid Logical Drive";
                    if(ld != null){
                        ldName = ld.getDeviceID();
                    }
                    extTitle.append(userBean.getMessage("Assigned to") + ldName +"<br>");
                }

                if("0" .equals(extFunctionalStatus)) {
                    extTitle.append(userBean.getMessage("Status") + ":" + userBean.getMessage("Offline") + "<br>");
                } else if ("1".equals(extFunctionalStatus)) {
                    extTitle.append(userBean.getMessage("Status") + ":" + userBean.getMessage("Functional") + "<br>");
                }

                if("0".equals(extMaintenanceStatus)) {
                    extTitle.append(userBean.getMessage("Background Activity") + ":" + userBean.getMessage("None"));
                } else if ("1".equals(extMaintenanceStatus)) {
                    extTitle.append(userBean.getMessage("Background Activity") + ":" + userBean.getMessage("Synchronization"));
                } else if ("2".equals(extMaintenanceStatus)) {
                    extTitle.append(userBean.getMessage("Background Activity") + ":" + userBean.getMessage("Rebuild"));
                } else if ("3".equals(extMaintenanceStatus)) {
                    extTitle.append(userBean.getMessage("Background Activity") + ":" + userBean.getMessage("Migration"));
                } else if ("4".equals(extMaintenanceStatus)) {
                    extTitle.append(userBean.getMessage("Background Activity") + ":" + userBean.getMessage("Initialization"));
                } else if ("5".equals(extMaintenanceStatus)) {
                    extTitle.append(userBean.getMessage("Background Activity") + ":" + userBean.getMessage("Redundancy Check"));
                } else if ("6".equals(extMaintenanceStatus)) {
                    extTitle.append(userBean.getMessage("Background Activity") + ":" + userBean.getMessage("Need Rebuild"));
                }

                StringBuffer extText = new StringBuffer();
                Hashtable tmpExt = new Hashtable();
                tmpExt.put("extID", ext.getExtID());
                tmpExt.put("arrayID", extArrayID);
                tmpExt.put("capacity", new Long(ext.getCapacity()));
                tmpExt.put("extTitle", extTitle.toString());
                if ("0".equals(extStatus)) {
                    extText.append(userBean.getMessage("Free"));
                    tmpExt.put("extColor", "black");
                	if(extCapacity < minExtSize){
                        cnt ++;
                	}
                } else if ("1".equals(extStatus)) {
                    // Only the localized variants append &nbsp; to the assigned text.
                    extText.append(userBean.getMessage("Assigned") + "&nbsp;");
                    tmpExt.put("extColor", "blue");
                    cnt ++;
                } else if ("2".equals(extStatus)) {
                    extText.append(userBean.getMessage("Dedicated Spare"));
                    tmpExt.put("extColor", "orange");
                    cnt ++;
                } else if ("3".equals(extStatus)) {
                    extText.append(userBean.getMessage("Global Spare"));
                    tmpExt.put("extColor", "orange");
                    cnt ++;
                } else if ("4".equals(extStatus)) {
                    extText.append(userBean.getMessage("Invalid"));
                    tmpExt.put("extColor", "gray");
                    cnt ++;
                }

                extText.append("<br>" + extCapacityWithUnit);
                tmpExt.put("extText", extText.toString());
                extList.add(tmpExt);
            }

            if(cnt < extKeysList.size()) {
                Hashtable tmpPd = new Hashtable();
                tmpPd.put("allExtSize", new Integer(allExt.size()));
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
    
    // Localized getAdvPDsInFree with a minimum size of 0.
    public List getAdvPDsInFree(UserBean userBean) {
    	return getAdvPDsInFree(userBean, 0L);
    }
    
    // Same selection as getAdvPDsInFree(long) with localized text; an array id with no matching
    // logical drive is shown as "Invalid Logical Drive".
    public List getAdvPDsInFree(UserBean userBean, long minExtSize) {
        List pdList = new ArrayList();
        Hashtable allPDs = getPhysicalDriveSet().getAllPhysicalDrive();
        Enumeration pdKeys = allPDs.keys();

        List pdKeysList = Collections.list(pdKeys);

        Collections.sort(pdKeysList);

        for (int cntPdKeys = 0; cntPdKeys < pdKeysList.size(); cntPdKeys++) {
            PhysicalDrive pd =
                (PhysicalDrive)allPDs.get(pdKeysList.get(cntPdKeys));
            Hashtable allExts = pd.getExtendSet().getAllExtent();
            if(allExts.size() <= 1) {
            	List extList = new ArrayList();
                int cnt = 0;
                Enumeration extKeys = allExts.keys();
                List extKeysList = Collections.list(extKeys);

                Collections.sort(extKeysList);

                for (int j=0; j < extKeysList.size(); j++) {
                    String extKey = (String)extKeysList.get(j);
                    Extend ext = (Extend)allExts.get(extKey);
                    long extCapacity = ext.getCapacity();
                    String extStatus = ext.getAttributeOrg("status");
                    String extFunctionalStatus =
                        ext.getAttributeOrg("functionalStatus");
                    String extMaintenanceStatus =
                        ext.getAttributeOrg("maintenanceStatus");
                    String extCapacityWithUnit = ext.getCapacityWithUnit();
                    String extArrayID = ext.getArrayID();
                    StringBuffer extTitle = new StringBuffer();

                    extTitle.append(userBean.getMessage("The block information:") +"<br>");

                    if(!"255".equals(extArrayID)){
                        Controller ctrl = pd.getController();
                        ArraySet daSet = ctrl.getArraySet();
                        Hashtable allLd = daSet.getAllLogicalDrive();
                        LogicalDrive ld= (LogicalDrive)allLd.get(extArrayID);
                        String ldName = "Invalid Logical Drive";
                        if(ld != null){
                            ldName = ld.getDeviceID();
                        }
                        extTitle.append(userBean.getMessage("Assigned to")
                            + " " + ldName + "<br>");
                    }
                    if ("0".equals(extFunctionalStatus)) {
                        extTitle.append(userBean.getMessage("Status") + ": " +
                            userBean.getMessage("Offline") + "<br>");
                    } else if ("1" .equals(extFunctionalStatus)) {
                        extTitle.append(userBean.getMessage("Status") + ": " +
                            userBean.getMessage("Functional") + "<br>");
                    }
                    if ("0".equals(extMaintenanceStatus)) {
                        extTitle.append(userBean.getMessage("Background Activity")
                            + ": " + userBean.getMessage("None"));
                    } else if("1".equals(extMaintenanceStatus)) {
                        extTitle.append(userBean.getMessage("Background Activity")
                            + ": " + userBean.getMessage("Synchronization"));
                    } else if("2".equals(extMaintenanceStatus)) {
                        extTitle.append(userBean.getMessage("Background Activity")
                            + ": " + userBean.getMessage("Rebuild"));
                    } else if("3".equals(extMaintenanceStatus)) {
                        extTitle.append(userBean.getMessage("Background Activity")
                            + ": " + userBean.getMessage("Migration"));
                    } else if("4".equals(extMaintenanceStatus)) {
                        extTitle.append(userBean.getMessage("Background Activity")
                            + ": " + userBean.getMessage("Initialization"));
                    } else if("5".equals(extMaintenanceStatus)) {
                        extTitle.append(userBean.getMessage("Background Activity")
                            + ": " + userBean.getMessage("Redundancy Check"));
                    } else if("6".equals(extMaintenanceStatus)) {
                        extTitle.append(userBean.getMessage("Background Activity")
                            + ": " + userBean.getMessage("Need Rebuild"));
                    }

                    StringBuffer extText = new StringBuffer();
                    Hashtable tmpExt = new Hashtable();
                    tmpExt.put("extID", ext.getExtID());
                    tmpExt.put("arrayID", extArrayID);
                    tmpExt.put("capacity", new Long(ext.getCapacity()));
                    tmpExt.put("extTitle", extTitle.toString());
                    if ("0".equals(extStatus)) {
                        extText.append(userBean.getMessage("Free"));
                        tmpExt.put("extColor", "black");
                    	if(extCapacity < minExtSize){
                            cnt ++;
                    	}
                    } else if ("1".equals(extStatus)) {
                        extText.append(userBean.getMessage("Assigned") + "&nbsp;");
                        tmpExt.put("extColor", "blue");
                        cnt ++;
                    } else if ("2".equals(extStatus)) {
                        extText.append(userBean.getMessage("Dedicated Spare"));
                        tmpExt.put("extColor", "orange");
                        cnt ++;
                    } else if ("3".equals(extStatus)) {
                        extText.append(userBean.getMessage("Global Spare"));
                        tmpExt.put("extColor", "orange");
                        cnt ++;
                    } else if ("4".equals(extStatus)) {
                        extText.append(userBean.getMessage("Invalid"));
                        tmpExt.put("extColor", "gray");
                        cnt ++;
                    }
                    extText.append("<br>" + extCapacityWithUnit);
                    tmpExt.put("extText", extText.toString());
                    extList.add(tmpExt);
                }
                if(cnt < 1) {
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

    public int getNumOfAdvPDsInFree() {
    	return getNumOfAdvPDsInFree(0);
    }
    
    // Counts drives with exactly one extent that is free and at least lSize. Unlike
    // getAdvPDsInFree, a drive with no extents is not counted, and the status comes from getStatus
    // rather than the status attribute.
    public int getNumOfAdvPDsInFree(long lSize) {
    	int iNumOfAdvPDs = 0;
    	
    	Hashtable allPDs = getPhysicalDriveSet().getAllPhysicalDrive();
        for (Enumeration pdElems = allPDs.elements();
        			pdElems.hasMoreElements();) {
        	PhysicalDrive pd = (PhysicalDrive) pdElems.nextElement();
        	Hashtable allExts = pd.getExtendSet().getAllExtent();
            if(allExts.size() == 1) {
            	Extend ext = (Extend) allExts.elements().nextElement();
            	String extStatus = ext.getStatus();
                if ("0".equals(extStatus) && ext.getCapacity() >= lSize) {
                	iNumOfAdvPDs++;
                }
            }
        }
    	return iNumOfAdvPDs;
    }
    
    public int getMaxNumOfAdvPDs() {
    	return getMaxNumOfAdvPDs(0);
    }
    
    // The larger of the free-drive count and the highest getNumOfAdvailablePDs of any logical
    // drive. Example: 3 free drives and logical drives reporting 2 and 5 give 5.
    public int getMaxNumOfAdvPDs(long lSize) {
    	int iMaxNumOfAdvPDs = 0;
    	iMaxNumOfAdvPDs = getNumOfAdvPDsInFree(lSize);
    	
    	// The array set is read through the inherited ctrl field.
    	Hashtable allLDs = ctrl.getArraySet().getAllLogicalDrive();
    	for (Enumeration ldElems = allLDs.elements();
				ldElems.hasMoreElements();) {
        	LogicalDrive ld = (LogicalDrive) ldElems.nextElement();
        	int iNumOfAdvPDsInLd = ld.getNumOfAdvailablePDs(lSize);
        	if (iNumOfAdvPDsInLd > iMaxNumOfAdvPDs) {
        		iMaxNumOfAdvPDs = iNumOfAdvPDsInLd;
        	}
    	}
    	return iMaxNumOfAdvPDs;
    }
    
    public int getMaxNumOfAdvPDsInAllLDs() {
    	return getMaxNumOfAdvPDsInAllLDs(0);
    }
    
    // Highest getNumOfAdvailablePDs over all logical drives; 0 when there are none.
    public int getMaxNumOfAdvPDsInAllLDs(long lSize) {
    	int iMaxNumOfAdvPDs = 0;
    	
    	Hashtable allLDs = ctrl.getArraySet().getAllLogicalDrive();
    	for (Enumeration ldElems = allLDs.elements();
				ldElems.hasMoreElements();) {
        	LogicalDrive ld = (LogicalDrive) ldElems.nextElement();
        	int iNumOfAdvPDsInLd = ld.getNumOfAdvailablePDs(lSize);
            
        	if (iNumOfAdvPDsInLd > iMaxNumOfAdvPDs) {
        		iMaxNumOfAdvPDs = iNumOfAdvPDsInLd;
        	}
    	}
    	return iMaxNumOfAdvPDs;
    }
    
    public boolean isHasLdOnlyWith2AvailablePds(){
    	return isHasLdOnlyWith2AvailablePds(0);
    }
    
    // True as soon as one logical drive reports exactly 2 available drives; false when none does
    // or there are no logical drives.
    public boolean isHasLdOnlyWith2AvailablePds(long lSize){
    	boolean isOnly2AvailablePDs = false;
    	
    	Hashtable allLDs = ctrl.getArraySet().getAllLogicalDrive();
    	for (Enumeration ldElems = allLDs.elements();
				ldElems.hasMoreElements();) {
        	LogicalDrive ld = (LogicalDrive) ldElems.nextElement();
        	int iNumOfAdvPDsInLd = ld.getNumOfAdvailablePDs(lSize);
        	if (iNumOfAdvPDsInLd == 2) {
        		return true;
        	}
    	}
    	
    	return isOnly2AvailablePDs;
    }
    
    public boolean canCreateRaid10InAllLd(boolean isSBSeries){
    	return canCreateRaid10InAllLd(0, isSBSeries);
    }
    
    // True when some logical drive reports a count that allows RAID 10: outside SB series an even
    // count of at least 4, so 4 or 6 pass and 5 fails; for SB series exactly 4.
    public boolean canCreateRaid10InAllLd(long lSize, boolean isSBSeries){
    	Hashtable allLDs = ctrl.getArraySet().getAllLogicalDrive();
    	for (Enumeration ldElems = allLDs.elements();
				ldElems.hasMoreElements();) {
        	LogicalDrive ld = (LogicalDrive) ldElems.nextElement();
        	int iNumOfAdvPDsInLd = ld.getNumOfAdvailablePDs(lSize);
        	
        	if(!isSBSeries){
	        	if (iNumOfAdvPDsInLd >= 4 && iNumOfAdvPDsInLd%2 == 0) {
	        		return true;
	        	}
        	}else{//sb series: RAID 10 needs exactly 4 disks
            	if (iNumOfAdvPDsInLd == 4) {
            		return true;
            	}
        	}
    	}
    	return false;
    }
    
    // A later put under the same name replaces the earlier value.
    public void addFeature(String featureName, Object feature) {
    	featureMap.put(featureName, feature);
    }
    
    // Null both for an absent name and for a name mapped to null.
    public Object queryFeature(String featureName) {
    	if (featureMap.containsKey(featureName)) {
    		return featureMap.get(featureName);
    	}
    	return null;
    }
    
    // Holding the map's lock during iteration is required for a synchronized map and holds off
    // other feature calls until the dump ends.
    public void dumpFeatures() {
    	synchronized (featureMap) {
    	Iterator it = featureMap.entrySet().iterator();
	    while (it.hasNext()) {
	        Map.Entry pairs = (Map.Entry)it.next();
	        Debug.trace(pairs.getKey() + " = " + pairs.getValue());
	    }
    	}
    }

    // An absent flag means supported. The stored value must be a Boolean, anything else throws
    // ClassCastException; the other support methods follow the same rule.
    public boolean supportEnclosure() {
    	if (featureMap.containsKey("supportEnclosure")) {
    		return ((Boolean)featureMap.get("supportEnclosure")).booleanValue();
    	}
    	return true;
    }
    
    public boolean supportRAID() {
    	if (featureMap.containsKey("supportRAID")) {
    		return ((Boolean)featureMap.get("supportRAID")).booleanValue();
    	}
    	return true;
    }
    
    public boolean supportBattery() {
    	if (featureMap.containsKey("supportBattery")) {
    		return ((Boolean)featureMap.get("supportBattery")).booleanValue();
    	}
    	return true;
    }
    
    public boolean supportSATAPI() {
    	if (featureMap.containsKey("supportSATAPI")) {
    		return ((Boolean)featureMap.get("supportSATAPI")).booleanValue();
    	}
    	return true;
    }

    public boolean supportWriteBack() {
    	if (featureMap.containsKey("supportWriteBack")) {
    		return ((Boolean)featureMap.get("supportWriteBack")).booleanValue();
    	}
    	return true;
    }

    public boolean supportSpare() {
    	if (featureMap.containsKey("supportSpare")) {
    		return ((Boolean)featureMap.get("supportSpare")).booleanValue();
    	}
    	return true;
    }
}
