package com.alderia.raid;

import com.alderia.function.PMDate;
import com.alderia.function.PMString;
import com.alderia.raid.util.RAIDLevel;
import com.alderia.shasta.dba.EventLog;
import com.alderia.shasta.servlet.DiscoverRaid;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class Controller extends PMRaid implements Runnable {
	private Subsystem sub = null;
	private String subID = null;
	private String ctrlID = null;
	private String ctrlSN = null;


	private Battery ba = null;
	private PhysicalDriveSet pdSet = null;
	private OtherDriveSet odSet = null;
	private SpareDriveSet sdSet = null;
	private EnclosureSet ecSet = null;
	private ArraySet daSet = null;

	private boolean isBaRefresh = true;
	private boolean isPdRefresh = true;
	private boolean isSdRefresh = true;
	private boolean isEcRefresh = true;
	private boolean isDaRefresh = true;

	private List tagAllClasses = null;
	private long lLockTime = -1;
	String lockUserID = null;
	
	RAIDLevel _raidLevel = null;
	

	private Thread thread = null;

	public String getCtrlID() {
		return this.ctrlID;
	}
	
	public void setCtrlSN(String sn){
		this.ctrlSN = sn;
	}
	public String getCtrlSN(){
		return ctrlSN;
	}

	/**
	 * Combines the four cached sets in the order pd, sd, ec, da. The first "0" returns at once; a
	 * "2" sticks unless a later set gives "0"; otherwise the result is "1". The fields are read
	 * directly, so each set must already have been loaded through its getter.
	 */
	public String getStatus() {
		String status = "1";

		String pdSetStatus = pdSet.getStatus();
		if ("0".equals(pdSetStatus)) {
			status = "0";
			return status;
		} else if ("2".equals(pdSetStatus)) {
			status = "2";
		}

		String sdSetStatus = sdSet.getStatus();
		if ("0".equals(sdSetStatus)) {
			status = "0";
			return status;
		} else if ("2".equals(sdSetStatus)) {
			status = "2";
		}

		String ecSetStatus = ecSet.getStatus();
		if ("0".equals(ecSetStatus)) {
			status = "0";
			return status;
		} else if ("2".equals(ecSetStatus)) {
			status = "2";
		}

		String daSetStatus = daSet.getStatus();
		if ("0".equals(daSetStatus)) {
			status = "0";
			return status;
		} else if ("2".equals(daSetStatus)) {
			status = "2";
		}

		return status;
	}

	public int getMaxExtentPerDisk() {
		int maxExtentPerDisk = 1;
		try {
			// Falls back to 1 when the attribute is missing or not a number.
			maxExtentPerDisk = Integer.parseInt(getAttributeOrg("maxExtentPerDisk"));
		} catch (Exception e) { }
		return maxExtentPerDisk;
	}

	public void setLock(int minutes, String lockUserID) {
		// The minutes are multiplied as an int, so values above 35791 minutes wrap around before
		// they are added to the current time.
		lLockTime = new Date().getTime() + minutes * 60 * 1000;
		this.lockUserID = lockUserID;
	}

	public String getLockUserId() {
		// the lock has expired
		if (new Date().getTime() >= lLockTime) {
			return null;
		}else{
			return lockUserID;
		}
	}

	public String getLockReleaseTime() {
		return PMDate.format(new Date(lLockTime), "yyyy/MM/dd HH:mm:ss");
	}

	public Subsystem getParent() {
		return this.sub;
	}
	
	public RAIDLevel getRAIDLevel(){
		return this._raidLevel;
	}
	
	public void setRAIDLevel(String objRaidLevelName){
		try {
			// The name must be a simple class name in com.alderia.raid.util. If loading fails, the
			// previous RAIDLevel is kept.
			this._raidLevel = (RAIDLevel) Class.forName("com.alderia.raid.util." + objRaidLevelName).newInstance();
		} catch (Exception e) {
			System.out.println("Load RAIDLevel fail.");
		}
	}

	public Controller(Subsystem sub, String subID, String ctrlID) {
		this.sub = sub;
		this.subID = subID;
		this.ctrlID = ctrlID;

		deviceID = this.getAttributeOrg("adapterName");

		// The receiver thread starts inside the constructor, so run() may already be calling the
		// agent before the constructor returns.
		thread = new Thread(this, "ControllerEventReceiver");
		thread.start();
	}

	protected void finalize() {
		if (thread != null) {
			// Interrupting does not stop run(), which never checks the interrupt flag.
			thread.interrupt();
		}
	}

	private Element getEventTag(long pEvtID) {
		// The class list is loaded once and cached. If loading fails, null is returned and the
		// load is tried again on the next call.
		if (tagAllClasses == null) {
			FileInputStream in = null;
			try {
				String schemaPath = sub.getSchemaPath();
				in = new FileInputStream(new File(schemaPath, "eventNotification.xml"));
				SAXBuilder builder = new SAXBuilder();
				// ignore the empty nodes.
				builder.setIgnoringElementContentWhitespace(true);
				Document doc = builder.build(in);
				Element tagRoot = doc.getRootElement();
				// get all classes information from the element of
				// EventClass in the eventNotification.xml file
				Element tagEvtClass = tagRoot.getChild("EventClass");
				//the var tagAllClasses include a list element from above list
				tagAllClasses = tagEvtClass.getChildren("class");
			} catch (Exception e) {
				System.out.println(e.toString());
				return null;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						System.out.println("close eventNotification.xml error:" + e.toString());
					}
				}
			}
		}

		// 遍历类型信息
		for (int i = 0; i < tagAllClasses.size(); i++) {
			Element tagClass = (Element) tagAllClasses.get(i);
			List tagAllEvents = tagClass.getChildren("Event");
			for (int j = 0; j < tagAllEvents.size(); j++) {
				Element tagEvt = (Element) tagAllEvents.get(j);
				String evtID = tagEvt.getAttributeValue("id") ;
				// The id attribute in eventNotification.xml is read as hexadecimal, so "1A"
				// matches an event id of 26.
				if( pEvtID == Long.parseLong(evtID , 16)){
					return tagEvt;
				}
			}
		}

		return null;
	}

	// 事件接收线程
	public void run() {
		// Each pass asks the agent for pending events. An empty string means there are none, and
		// the loop asks again straight away. Exceptions are logged and the loop goes on, so one
		// bad batch does not end event reception.
		while (true) {
			try {
				// 从Agent得到事件
				String entXml = getEvents(this.subID, this.ctrlID);

				// 事件为空继续
				if (entXml.length() == 0) {
					continue;
				}
				System.out.println(entXml);
				try {
					// store in the DB , return the rescan element
					List evtRescanList = storeEvent(entXml.getBytes());
					// Check that the normal return discovery device;
					if ( evtRescanList != null ){
						// According to the rescan , re-discover the device
						discoverRaid(evtRescanList);
					}
				} catch (Exception e) {
					System.out.println("Event error: " + e.toString());
				}
			// 继续
			} catch (Exception e) {
				System.out.println("EventReceiver.run() e: " + e.toString());
			}
		}
	}

	/*
	 * Stores the events of the given XML in the event log and returns the
	 * rescan items of the events, or null on error.
	 */
	private List storeEvent(byte[] evtXMLBytes) {

		ByteArrayInputStream inEvtXml = null;
		try {
			//Event information specified using the format of byte array format
			inEvtXml = new ByteArrayInputStream(evtXMLBytes);
			// Event information for convenience, manipulate the SAXBuilder to construct a JDOM XML Documents
			SAXBuilder builder = new SAXBuilder();
			// do not resolve external entities
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			// ignore the empty nodes.
			builder.setIgnoringElementContentWhitespace(true);
			// Get a JDOM XML Document
			Document doc = builder.build(inEvtXml);
			// Get a XML root element
			Element rootTag = doc.getRootElement();

			// According the rescan content classify the Rescan item
			List evtRescanList = new ArrayList();

			//all child elements of root:Event by Name
			List allEvtTag = rootTag.getChildren("event");
			for (int evtCnt = 0; evtCnt < allEvtTag.size(); evtCnt++) {
				Element eventTag = (Element) allEvtTag.get(evtCnt);
				// Accordingly timeStmp name obtain  -- <timeStamp>1941693536</timeStamp>
				String timeStamp = eventTag.getChild("timeStamp").getValue();
				// Accordingly id name obtain -- <id>01060006</id>
				String id = eventTag.getChild("id").getValue();
				// Accordingly severity name obtain -- <severity>1</severity>
				String severity = eventTag.getChild("severity").getValue();
				// Accordingly arrayName name obtain --<arrayName>array0</arrayName>
				String arrayName = eventTag.getChild("arrayName").getValue();
				// Accordingly info name obtain --<info>Array Configured</info>
				String info = eventTag.getChild("info").getValue();
				//Get all elements called parameter, a set of  parameters
				List allParams = eventTag.getChildren("parameter");

				// The timestamp and id in the event XML are parsed as decimal. A non-numeric value
				// throws, which ends the batch. Events earlier in the same batch have already been
				// written by then.
				long lTimeStamp = Long.parseLong(timeStamp);
				long lEventID = Long.parseLong(id);

				//Combine the parameters of each were connected
				StringBuffer sParams = new StringBuffer(arrayName + ';');
				// Use traversal mode, take out each element of a 	name=value value pairs
				for (Iterator itParams = allParams.iterator(); itParams.hasNext();) {
					Element obj = (Element) itParams.next();
					// compose <parameter value="array0" />
					sParams.append(obj.getAttributeValue("value")).append(",");
				}

				Element tagEvt = getEventTag(lEventID);
				if( tagEvt != null ){
					// When the event has a definition, its eventLevel replaces the severity sent
					// by the agent.
					severity = tagEvt.getAttributeValue("eventLevel");
					String evtRescan = tagEvt.getAttributeValue("rescan");

					if( evtRescan != null ){
						// The rescan attribute is a comma-separated list. Each item is kept once,
						// in the order it was first seen across the whole batch.
						String[]  evtRescans = PMString.split(evtRescan, ',');
						for( int rescanCnt = 0 ; rescanCnt < evtRescans.length ; rescanCnt++ ){
							if( !evtRescanList.contains(evtRescans[rescanCnt]) ){
								evtRescanList.add(evtRescans[rescanCnt]);
							}//end_if
						}//end_for
					}//end_if
				}

				// A non-numeric severity or eventLevel throws here and abandons the rest of the
				// batch.
				int iEventType = Integer.parseInt(severity);
				EventLog evtLog = new EventLog();
				Host host = ctrl.getParent().getParent();
				evtLog.setHost(host.getHostAddress());
				evtLog.setEventID(lEventID);
				evtLog.setEventType(iEventType);
				evtLog.setTime(lTimeStamp);
				// The batch number is the event's index within this XML, so events that share a
				// timestamp keep their order.
				evtLog.setBatchNo(evtCnt);
				evtLog.setDescription(info);
				evtLog.setParams(sParams.toString());
				evtLog.setSrcDevID((getSubsystem().getDeviceID()+ " - Controller "+this.getCtrlSN()));
				evtLog.setDeviceID("---");
				boolean rtn = evtLog.create();
				if( !rtn ){
					System.out.println("Recode event log error: " + evtLog.getErrorMsg());
				}//end_if
				System.out.println("event rtn: " + rtn);

			}
			
			return evtRescanList;

		} catch (Exception e) {
			System.out.println("Event error: " + e.toString());

			return null;
		} finally {
			if (inEvtXml != null) {
				try {
					inEvtXml.close();
				} catch (Exception e) {
				//ignore.
				}
			}
		}

	}

	private void discoverRaid(List evtRescanList) throws JDOMException,IOException {
		// "tree" causes a full subsystem refresh and rediscovery, and every other rescan item is
		// ignored.
		if( evtRescanList.contains("tree") ){
			
			sub.refresh();
			DiscoverRaid.discover();
			System.out.println("--------------------");
			
		}else{
		

			// According to the value of rescan discovery facilities, which obtained from event notification 
			for( int rescanListCnt = 0 ; rescanListCnt < evtRescanList.size() ; rescanListCnt++ ){
				String rescan = (String)evtRescanList.get(rescanListCnt);
				// Only the part before '-' selects the set to flag; for example, "pd-3" becomes
				// "pd". Unknown prefixes are only logged. The spare set flag is never raised from
				// here.
				String rescanObj = PMString.left(rescan, '-');

				if( "pdSet".equals(rescanObj) ){
					isPdRefresh = true;
				}else if( "pd".equals(rescanObj) ){
					isPdRefresh = true;
				}else if( "daSet".equals(rescanObj) ){
					isDaRefresh = true;
				}else if( "ld".equals(rescanObj) ){
					isDaRefresh = true;
				}else if( "ecSet".equals(rescanObj) ){
					isEcRefresh = true;
				}else if( "ec".equals(rescanObj) ){
					isEcRefresh = true;
				}else if( "ba".equals(rescanObj) ){
					isBaRefresh = true;
				}else if( "...".equals(rescanObj) ){
				}

				System.out.println("-------------------- rescan:"+rescan);
			}//end_for

			System.out.println("################################");

		}//end_if
	}

	public void refresh() {
		isPdRefresh = true;
		isSdRefresh = true;
		isEcRefresh = true;
		isDaRefresh = true;

		isBaRefresh = true;

		attributeRefresh();
	}

	// 本地方法(通过JNI连接AGENT的C语言)
	private native int apiGetAttribute(String subID, String ctrlID, Hashtable nameSet);

	private native int apiSetAttribute(String subID, String ctrlID, Hashtable nameSet);

	private native int apiAction(String subID, String ctrlID, String name, String xmlAction);

	private native int apiDiscover(String subID, String ctrlID, String type, List ids);

	private native String getEvents(String subID, String ctrlID);

	// 得到一系列属性
	public int getAttribute(Hashtable nameSet) {
		// 调用JNI通过AGENT得到metaData
		return apiGetAttribute(subID, ctrlID, nameSet);
	}

	// 设置一系列属性
	public int setAttribute(Hashtable nameSet) {
		// 调用JNI通过AGENT设置metaData
		return apiSetAttribute(subID, ctrlID, nameSet);
	}

	// 执行一个ACTION
	public int action(String name, String xmlAction) {
		return apiAction(subID, ctrlID, name, xmlAction);
	}

	public void beep() {
		this.action("playSound", "");
	}

	// 得到电池信息
	public Battery getBattery() {
		// The cached battery is kept until refresh() or an event with a "ba" rescan raises the
		// flag. When the agent reports no battery, the result is null.
		if (!isBaRefresh) {
			return ba;
		}
		ba = null;

		List ids = new ArrayList();
		apiDiscover(subID, ctrlID, "BA", ids);
		if (ids.size() > 0) {
			ba = new Battery(subID, ctrlID, (String) ids.get(0));
		}

		isBaRefresh = false;

		return ba;
	}

	// 得到所有的硬盘信息
	public PhysicalDriveSet getPhysicalDriveSet() {
		if (!isPdRefresh) {
			return pdSet;
		}

		//Get a Set of all the disk discovery parameters
		List ids = new ArrayList();
		// Call JNI by AGENT discovery devices
		apiDiscover(subID, ctrlID, "PD", ids);

		// On the first load, drives are split by pdType: "0" goes to pdSet and "1" goes to odSet.
		// Any other type is left out of both.
		if (pdSet == null) {
			pdSet = new PhysicalDriveSet();
			odSet = new OtherDriveSet();

			// Hard disk and other device  打上标记
			for (int i = 0; i < ids.size(); i++) {
				String id = (String) ids.get(i);
				PhysicalDrive pd = new PhysicalDrive(subID, ctrlID, id);

				String pdType = pd.getPdType();
				// Is the normal PD
				if ("0".equals(pdType)) {
					pdSet.addPhysicalDrive(pd);
					// PD categorized as unusual  is  OtherDrive
				} else if ("1".equals(pdType)) {
					OtherDrive od = new OtherDrive(pd);
					odSet.addOtherDrive(od);
				}
			}
		} else {
			// Drops drives the agent no longer reports, then refreshes known drives in place, so
			// existing PhysicalDrive objects keep their identity.
			Hashtable allPd = pdSet.getAllPhysicalDrive();

			Enumeration pdKeys = allPd.keys();
			while (pdKeys.hasMoreElements()) {
				String pdKey = (String) pdKeys.nextElement();
				if (!ids.contains(pdKey)) {
					allPd.remove(pdKey);
				}
			}
			
			// odSet is rebuilt on every reload, and it only receives ids that are not already in
			// pdSet.
			odSet = new OtherDriveSet();
			for (int i = 0; i < ids.size(); i++) {
				String id = (String) ids.get(i);
				if(allPd.containsKey(id)){
					PhysicalDrive pd = (PhysicalDrive) allPd.get(id);
					pd.refresh();
				
				}else{
					PhysicalDrive pd = new PhysicalDrive(subID, ctrlID, id);
					String pdType = pd.getPdType();
						// Is the normal PD
						if ("0".equals(pdType)) {
							pdSet.addPhysicalDrive(pd);
							// PD categorized as unusual  is  OtherDrive
						} else if ("1".equals(pdType)) {
							odSet.addOtherDrive(new OtherDrive(pd));
					}
				}
			}	
			
		}

		isPdRefresh = false;

		return pdSet;
	}

	// get the other Disk
	public OtherDriveSet getOtherDriveSet() {
		// Goes through getPhysicalDriveSet so that odSet is current whenever the drive flag is
		// set.
		getPhysicalDriveSet();
		return odSet;
	}

	// get the spare extents
	public SpareDriveSet getSpareDriveSet() {
		if (!isSdRefresh) {
			return sdSet;
		}

		if (sdSet == null) {
			sdSet = new SpareDriveSet();
		} else {
			// The set is cleared rather than replaced, so callers holding sdSet see the new
			// contents.
			sdSet.getAllExtent().clear();
		}

		PhysicalDriveSet pdSet = getPhysicalDriveSet();
		Hashtable allPd = pdSet.getAllPhysicalDrive();
		Enumeration pdKeys = allPd.keys();
		while (pdKeys.hasMoreElements()) {
			String pdKey = (String) pdKeys.nextElement();
			PhysicalDrive pd = (PhysicalDrive) allPd.get(pdKey);
			ExtendSet extSet = pd.getExtendSet();

			Hashtable allExt = extSet.getAllExtent();
			Enumeration extKeys = allExt.keys();
			while (extKeys.hasMoreElements()) {
				String extKey = (String) extKeys.nextElement();
				Extend ext = (Extend) allExt.get(extKey);
				String extStatus = ext.getStatus();
				// Only extents with status "2" or "3" count as spares.
				if ("2".equals(extStatus) || "3".equals(extStatus)) {
					sdSet.addExtent(ext);
				}
			}
		}

		isSdRefresh = false;

		return sdSet;
	}

	public EnclosureSet getEnclosureSet() {
		// Once ecSet exists, a raised flag only refreshes the existing enclosures. The agent is
		// not asked again for new ids, and the flag stays set, so every later call refreshes
		// again.
		if (ecSet != null) {
			if (isEcRefresh) {
				ecSet.refresh();
			}
			return ecSet;
		} else {
			List ids = new ArrayList();
			apiDiscover(subID, ctrlID, "EC", ids);
			if (ecSet == null) {
				ecSet = new EnclosureSet();
				for (int i = 0; i < ids.size(); i++) {
					String id = (String) ids.get(i);
					Enclosure ec = new Enclosure(subID, ctrlID, id);
					ecSet.addEnclosure(ec);
				}
			} else {
				Hashtable allEc = ecSet.getAllEnclosure();
				Enumeration ecKeys = allEc.keys();
				while (ecKeys.hasMoreElements()) {
					String ecKey = (String) ecKeys.nextElement();
					if (!ids.contains(ecKey)) {
						allEc.remove(ecKey);
					}
				}
				for (int i = 0; i < ids.size(); i++) {
					String id = (String) ids.get(i);
					if(allEc.containsKey(id)){
						Enclosure ec = (Enclosure) allEc.get(id);
						ec.refresh();
					}else{
						Enclosure ec = new Enclosure(subID, ctrlID, id);
						ecSet.addEnclosure(ec);
					}	
				}
			}

			isEcRefresh = false;
			return ecSet;
		}
	}

	public ArraySet getArraySet() {
		if (!isDaRefresh) {
			return daSet;
		}

		List daIDs = new ArrayList();
		// Arrays and logical drives are both rediscovered on every reload and reconciled
		// separately: stale ids are removed, known ones are refreshed, and new ones are added.
		apiDiscover(subID, ctrlID, "DA", daIDs);
		List ldIDs = new ArrayList();
		apiDiscover(subID, ctrlID, "LD", ldIDs);
		
		if(daSet == null){
			daSet = new ArraySet();
		
			for (int i = 0; i < daIDs.size(); i++) {
				String id = (String) daIDs.get(i);
				DiskArray da = new DiskArray( subID, ctrlID, id);
				daSet.addDiskArray(da);
			}
			
		
			for (int i = 0; i < ldIDs.size(); i++) {
				String id = (String) ldIDs.get(i);
				LogicalDrive ld = new LogicalDrive( subID, ctrlID, id);
				daSet.addLogicalDrive(ld);
			}
		}else{
			Hashtable allDa = daSet.getAllDiskArray();
			Enumeration daKeys = allDa.keys();
			while (daKeys.hasMoreElements()) {
				String daKey = (String) daKeys.nextElement();
				if (!daIDs.contains(daKey)) {
					allDa.remove(daKey);
				}
			}
			for (int i = 0; i < daIDs.size(); i++) {
				String id = (String) daIDs.get(i);
				if(allDa.containsKey(id)){
					DiskArray da = (DiskArray) allDa.get(id);
					da.refresh();
				}else{
					DiskArray da = new DiskArray( subID, ctrlID, id);
					daSet.addDiskArray(da);
				}	
			}
			Hashtable allLd = daSet.getAllLogicalDrive();
			Enumeration ldKeys = allLd.keys();
			while (ldKeys.hasMoreElements()) {
				String ldKey = (String) ldKeys.nextElement();
				if (!ldIDs.contains(ldKey)) {
					allLd.remove(ldKey);
				}
			}
			for (int i = 0; i < ldIDs.size(); i++) {
				String id = (String) ldIDs.get(i);
				if(allLd.containsKey(id)){
					LogicalDrive ld = (LogicalDrive) allLd.get(id);
					ld.refresh();
				}else{
					LogicalDrive ld = new LogicalDrive( subID, ctrlID, id);
					daSet.addLogicalDrive(ld);
				}	
			}
		}
		isDaRefresh = false;

		return daSet;
	}

    public List getFreeExtPd() {
        return getFreeExtPd(0);
    }

    public List getFreeExtPd(long minExtSize) {
        List pdList = new ArrayList();
        PhysicalDriveSet pdSet = getPhysicalDriveSet();
        Hashtable allPd = pdSet.getAllPhysicalDrive();
        Enumeration pdKeys = allPd.keys();
        List pdKeysList = Collections.list(pdKeys);
        // The keys are sorted so that the drives, and their extents, come out in a stable order.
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

                // "255" means the extent belongs to no array. Any other value is looked up as a
                // logical drive id to get the name for the tooltip.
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
            // A drive is listed when at least one extent is usable. For example, with 3 extents of
            // which one is free and large enough, cnt is 2, which is less than 3, so the drive is
            // listed.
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


    /**
     * Gets the number of advance phsical drives.
     *
     * @return the number of advance phsical drives
     */
    public int getNumOfAdvPDsInFree() {
        return getNumOfAdvPDsInFree(0);
    }

    public int getNumOfAdvPDsInFree(long lSize) {
        int iNumOfAdvPDs = 0;

        Hashtable allPDs = getPhysicalDriveSet().getAllPhysicalDrive();
        Enumeration pdElems = allPDs.elements();
        while (pdElems.hasMoreElements()) {
            PhysicalDrive pd = (PhysicalDrive) pdElems.nextElement();
            Hashtable allExts = pd.getExtendSet().getAllExtent();
            // Unlike getAdvPDsInFree, this counts only drives with exactly one extent, and that
            // extent must be free and at least lSize.
            if (allExts.size() == 1) {
                Extend ext = (Extend) allExts.elements().nextElement();
                String extStatus = ext.getStatus();
                if ("0".equals(extStatus) && ext.getCapacity() >= lSize) {
                    iNumOfAdvPDs++;
                }
            }
        }

        return iNumOfAdvPDs;
    }

    /**
     * Gets the max number of advance phsical drives.
     *
     * @return the max number of advance phsical drives
     */
    public int getMaxNumOfAdvPDs() {
        return getMaxNumOfAdvPDs(0);
    }

    /**
     * Gets the max number of advance phsical drives.
     *
     * @return the max number of advance phsical drives
     */
    public int getMaxNumOfAdvPDs(long lSize) {
        int iMaxNumOfAdvPDs = 0;

        // The result is the largest of the free-drive count and each logical drive's own count,
        // not their sum.
        iMaxNumOfAdvPDs = getNumOfAdvPDsInFree(lSize);

        Hashtable allLDs = ctrl.getArraySet().getAllLogicalDrive();
        Enumeration ldElems = allLDs.elements();
        while (ldElems.hasMoreElements()) {
            LogicalDrive ld = (LogicalDrive) ldElems.nextElement();
            int iNumOfAdvPDsInLd = ld.getNumOfAdvailablePDs(lSize);
            if (iNumOfAdvPDsInLd > iMaxNumOfAdvPDs) {
                iMaxNumOfAdvPDs = iNumOfAdvPDsInLd;
            }
        }

        return iMaxNumOfAdvPDs;
    }

    /**
     * Gets the max number of advance phsical drives in all LDs.
     *
     * @return the max number of advance phsical drives in all LDs
     */
    public int getMaxNumOfAdvPDsInAllLDs() {
        return getMaxNumOfAdvPDsInAllLDs(0);
    }

    /**
     * Gets the max number of advance phsical drives in all LDs.
     *
     * @return the max number of advance phsical drives in all LDs
     */
    public int getMaxNumOfAdvPDsInAllLDs(long lSize) {
        int iMaxNumOfAdvPDs = 0;

        // Same as getMaxNumOfAdvPDs but without the free drives, so it returns 0 when there are no
        // logical drives.
        Hashtable allLDs = ctrl.getArraySet().getAllLogicalDrive();
        Enumeration ldElems = allLDs.elements();
        while (ldElems.hasMoreElements()) {
            LogicalDrive ld = (LogicalDrive) ldElems.nextElement();
            int iNumOfAdvPDsInLd = ld.getNumOfAdvailablePDs(lSize);
            if (iNumOfAdvPDsInLd > iMaxNumOfAdvPDs) {
                iMaxNumOfAdvPDs = iNumOfAdvPDsInLd;
            }
        }

        return iMaxNumOfAdvPDs;
    }
}
