package com.alderia.raid;

import com.alderia.function.PMString;
import com.alderia.raid.util.RAIDLevel;
import com.alderia.raid.util.SystemEventDialog;
import com.alderia.shasta.dba.EventLog;
import com.alderia.shasta.dba.UserHostEventMap;
import com.alderia.shasta.dba.UserHostMap;
import com.alderia.shasta.servlet.DiscoverRaid;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class Controller extends PMRaid
{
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
	private String lockUserID = null;
	private RAIDLevel _raidLevel = null;

	private Timer timerEvent = null;
	private Boolean isRunning = Boolean.FALSE;
	private static final long restTime = 1000*3;

	public String getCtrlID()
	{
		return this.ctrlID;
	}
	public void setCtrlSN(String sn)
	{
		this.ctrlSN = sn;
	}
	public String getCtrlSN()
	{
		return this.ctrlSN;
	}

	/**
	 * Combines the four device sets in a fixed order. Any "0" returns "0" at once, and later sets
	 * are not checked. A "2" from any set makes the result "2"; otherwise the result is "1". All
	 * four sets must already be built, or this throws.
	 */
	public String getStatus()
	{
		String status = "1";

		String pdSetStatus = pdSet.getStatus();
		if ("0".equals(pdSetStatus)) {
			status = "0";
			return "0";
		}
		if ("2".equals(pdSetStatus)) {
			status = "2";
		}

		String sdSetStatus = sdSet.getStatus();
		if ("0".equals(sdSetStatus)) {
			status = "0";
			return "0";
		}
		if ("2".equals(sdSetStatus)) {
			status = "2";
		}

		String ecSetStatus = ecSet.getStatus();
		if ("0".equals(ecSetStatus)) {
			status = "0";
			return "0";
		}
		if ("2".equals(ecSetStatus)) {
			status = "2";
		}

		String daSetStatus = daSet.getStatus();
		if ("0".equals(daSetStatus)) {
			status = "0";
			return "0";
		}
		if ("2".equals(daSetStatus)) {
			status = "2";
		}

		return status;
	}

	/**
	 * Falls back to 1 when the attribute is missing or not an integer.
	 */
	public int getMaxExtentPerDisk()
	{
		int maxExtentPerDisk = 1;
		try {
			maxExtentPerDisk = Integer.parseInt(getAttributeOrg("maxExtentPerDisk"));
		}
		catch (Exception e){}
		return maxExtentPerDisk;
	}

	/**
	 * The lock lasts until now plus the given minutes. A value of 0 or less makes it already
	 * expired.
	 */
	public void setLock(int minutes, String lockUserID)
	{
		lLockTime = Calendar.getInstance().getTimeInMillis() + minutes*60*1000;
		SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		this.lockUserID = lockUserID;
	}

	public String getLockUserId()
	{
		// An expired lock reports no owner, but the stored user id is kept.
		if (Calendar.getInstance().getTimeInMillis() >= lLockTime)
			return null;
		return lockUserID;
	}

	public String getLockReleaseTime()
	{
		SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		return dateFmt.format(new Date(lLockTime));
	}

	public Subsystem getParent()
	{
		return sub;
	}

	public RAIDLevel getRAIDLevel()
	{
		return _raidLevel;
	}

	/**
	 * Loads a RAIDLevel class by simple name from com.alderia.raid.util. If loading fails, the
	 * previous level is kept and the failure is only printed.
	 */
	public void setRAIDLevel(String objRaidLevelName)
	{
		try {
			_raidLevel = (RAIDLevel)Class.forName("com.alderia.raid.util."+objRaidLevelName).newInstance();
		}catch (Exception e) {
			System.out.println("Load RAIDLevel fail.");
		}
	}

	public Controller(Subsystem sub, String subID, String ctrlID)
	{
		this.sub = sub;
		this.subID = subID;
		this.ctrlID = ctrlID;
		deviceID = getAttributeOrg("adapterName");

		// Event polling starts immediately and repeats every restTime (3000 ms) on its own timer
		// thread. It continues until release() cancels it.
		timerEvent = new Timer();
		timerEvent.schedule(new TimerTask() {
			public void run() { runEvent(); }
		}, 0, restTime);
	}


	protected void finalize()
	{
		release();
	}

	public void release()
	{
		timerEvent.cancel();
	}

	/**
	 * Finds the schema entry whose hexadecimal "id" attribute equals pEvtID. The event classes
	 * from eventNotification.xml are read once and then cached. If loading fails, this returns
	 * null and the load is tried again on the next call. An id that cannot be parsed as hex throws
	 * out of the loop.
	 */
	private Element getEventTag(long pEvtID)
	{
		if (tagAllClasses == null) {
			FileInputStream in = null;
			try {
				String schemaPath = sub.getSchemaPath();
				in = new FileInputStream(new File(schemaPath, "eventNotification.xml"));
				SAXBuilder builder = new SAXBuilder();
				builder.setIgnoringElementContentWhitespace(true);
				Document doc = builder.build(in);
				Element tagRoot = doc.getRootElement();
				Element tagEvtClass = tagRoot.getChild("EventClass");
				tagAllClasses = tagEvtClass.getChildren("class");
			}
			catch (Exception e) {
				System.out.println(e.toString());
				return null;
			}
			finally {
				if (in != null) {
					try {
						in.close();
					}
					catch (IOException ie) {
						System.out.println("close eventNotification.xml error:" + ie.toString());
					}
				}
			}
		}

		for (int i = 0; i < tagAllClasses.size(); i++) {
			Element tagClass = (Element) tagAllClasses.get(i);
			List tagAllEvents = tagClass.getChildren("Event");

			for (int j = 0; j < tagAllEvents.size(); j++) {
				Element tagEvt = (Element) tagAllEvents.get(j);
				String evtID = tagEvt.getAttributeValue("id");
				// Ids in the schema are hexadecimal. For example, id="1A" matches event 26.
				if (pEvtID == Long.parseLong(evtID, 16)) {
					return tagEvt;
				}
			}
		}

		return null;
	}

	public void runEvent()
	{
		// Only one poll may run at a time, because the timer fires every three seconds and a slow
		// native call or rescan could overlap the next tick. A tick that finds a poll in progress
		// returns at once and does nothing.
		synchronized(isRunning) {
			if (isRunning.booleanValue()) {
				return;
			}
			isRunning = Boolean.TRUE;
		}

		try {
			String entXml = getEvents(subID, ctrlID);
			// An empty string from the native poll means no new events, so nothing is parsed or
			// stored.
			if (entXml.length() == 0) {
				return;
			}
			System.out.println(entXml);

			try {
				// A null result means the event XML could not be parsed or stored. In that case no
				// rescan is done, even for events handled before the failure.
				List evtRescanList = storeEvent(entXml.getBytes());
				if (evtRescanList != null) {
					discoverRaid(evtRescanList);
				}
			}
			catch(Exception e) {
				System.out.println("Event error: " + e.toString());
			}
		}
		catch(Exception e) {
			System.out.println("EventReceiver.run() e: " + e.toString());
		}
		finally {
			// The busy flag is cleared in finally, so a thrown error or an empty reply still lets
			// the next tick run.
			isRunning = Boolean.FALSE;
		}
	}

	/**
	 * Parses one batch of controller events, logs each one as an EventLog row, and may show a
	 * popup. It returns the rescan targets with duplicates removed, in first-seen order, or null
	 * if any step throws.
	 */
	private List storeEvent(byte[] evtXMLBytes)
	{
		ByteArrayInputStream inEvtXml = null;

		try {
			inEvtXml = new ByteArrayInputStream(evtXMLBytes);
			SAXBuilder builder = new SAXBuilder();
			builder.setIgnoringElementContentWhitespace(true);
			Document doc = builder.build(inEvtXml);
			Element rootTag = doc.getRootElement();

			List evtRescanList = new ArrayList();
			List allEvtTag = rootTag.getChildren("event");
			for (int evtCnt = 0; evtCnt < allEvtTag.size(); evtCnt++) {
				Element eventTag = (Element) allEvtTag.get(evtCnt);
				// Get timestamp
				String timeStamp = eventTag.getChild("timeStamp").getValue();
				String id = eventTag.getChild("id").getValue();
				String severity = eventTag.getChild("severity").getValue();
				String arrayName = eventTag.getChild("arrayName").getValue();
				String info = eventTag.getChild("info").getValue();

				List allParams = eventTag.getChildren("parameter");

				// The stored time is the local receive time in milliseconds, not the controller's
				// timeStamp element.
				long lTimeStamp = Calendar.getInstance().getTimeInMillis();
				long lEventID = Long.parseLong(id);
				// The params string is the array name followed by ';', then each parameter value
				// followed by ','. For example, array "A1" with values 5 and 7 gives "A1;5,7,".
				StringBuffer sParams = new StringBuffer(arrayName+";");
				for (Iterator itParams = allParams.iterator(); itParams.hasNext();) {
					Element obj = (Element)itParams.next();
					sParams.append(obj.getAttributeValue("value") + ",");
				}

				// The id is parsed as decimal here, but the lookup compares it with the schema's
				// hexadecimal ids.
				Element tagEvt = getEventTag(lEventID);
				if (tagEvt != null) {
					// When the schema knows the event, its eventLevel replaces the severity sent
					// by the controller. Either value must parse as an int.
					severity = tagEvt.getAttributeValue("eventLevel");
					String evtRescan = tagEvt.getAttributeValue("rescan");
					if (evtRescan != null) {
						String[] evtRescans = PMString.split(evtRescan, ',');
						for (int rescanCnt = 0; rescanCnt < evtRescans.length; rescanCnt++) {
							if (!evtRescanList.contains(evtRescans[rescanCnt])) {
								evtRescanList.add(evtRescans[rescanCnt]);
							}
						}
					}
				}
				int iEventType = Integer.parseInt(severity);
				EventLog evtLog = new EventLog();
				Host host = ctrl.getParent().getParent();
				evtLog.setHost(host.getHostAddress());
				evtLog.setEventID(lEventID);
				evtLog.setEventType(iEventType);
				evtLog.setTime(lTimeStamp);
				// The batch number is the event's position within this XML reply, starting at 0.
				evtLog.setBatchNo(evtCnt);
				evtLog.setDescription(info);
				evtLog.setParams(sParams.toString());
				evtLog.setSrcDevID(getSubsystem().getDeviceID() + " - Controller " + getCtrlSN());
				evtLog.setDeviceID("---");
				boolean rtn = evtLog.create();
				if (!rtn) {
					System.out.println("Recode event log error: " + evtLog.getErrorMsg());
				}
				System.out.println("event rtn: " + rtn);
				SystemEventDialog evtDialog = getParent().getParent().getEventDialog();
				if (evtDialog != null) {
					List allUsrHostEvent = UserHostEventMap.findByHostIDEventID(evtLog.getHost(), evtLog.getEventID());
					for (int j = 0; j < allUsrHostEvent.size(); j++) {
						UserHostEventMap usrHostEvt = (UserHostEventMap)allUsrHostEvent.get(j);
					// Get user ID.
						String userID = usrHostEvt.getUserID();
					// check event permission
						if ("admin".equals(userID)) {
							UserHostMap usrHost = new UserHostMap();
							usrHost.load(userID, evtLog.getHost());
							int evtPermission = usrHost.getEventNotification();
							if (evtPermission != UserHostMap.NOPERMISSION) {
								((getParent()).getParent()).getEventDialog().displayEventLogs(lTimeStamp*1000, info);
							}
						}
					}
				}
			}

			return evtRescanList;
		}
		catch(Exception e) {
			System.out.println("Event error: " + e.toString());
			return null;
		}
		finally {
			if (inEvtXml != null) {
				try {
				inEvtXml.close();
				}
				catch(Exception ioe) { }
			}
		}
	}

	private void discoverRaid(List evtRescanList)
		throws JDOMException, IOException
	{
		// A "tree" entry outranks every other entry: the whole subsystem is refreshed and
		// rediscovered, and the per-set flags are left alone.
		if (evtRescanList.contains("tree")) {
			sub.refresh();
			DiscoverRaid.discover();
		}
		else {
			for (int rescanListCnt = 0; rescanListCnt < evtRescanList.size(); rescanListCnt++) {
				String rescan = (String) evtRescanList.get(rescanListCnt);
				// Each rescan entry looks like "object-detail". Only the part before the first '-'
				// chooses which cached set is marked stale, and unknown prefixes are ignored. For
				// example, "pd-3" and "pdSet" both set the physical drive flag.
				String rescanObj = PMString.left(rescan, '-');
				if ("pdSet".equals(rescanObj))
					isPdRefresh = true;
				else if ("pd".equals(rescanObj))
					isPdRefresh = true;
				else if ("daSet".equals(rescanObj))
					isDaRefresh = true;
				else if ("ld".equals(rescanObj))
					isDaRefresh = true;
				else if ("ecSet".equals(rescanObj))
					isEcRefresh = true;
				else if ("ec".equals(rescanObj))
					isEcRefresh = true;
				else if ("ba".equals(rescanObj))
					isBaRefresh = true;
				else if ("...".equals(rescanObj))
					;
			}
		}
	}

	public void refresh()
	{
		isPdRefresh = true;
		isSdRefresh = true;
		isEcRefresh = true;
		isDaRefresh = true;
		isBaRefresh = true;

		attributeRefresh();
	}

	private native int apiGetAttribute(String subsystemID, String controllerID, Hashtable nameSet);
	private native int apiSetAttribute(String subsystemID, String controllerID, Hashtable nameSet);
	private native int apiAction(String subsystemID, String controllerID, String name, String xmlAction);
	private native int apiBinaryAction(String subsystemID, String controllerID, String name, byte[] buffer);
	private native int apiDiscover(String subsystemID, String controllerID, String type, List ids);
	private native String getEvents(String subsystemID, String controllerID);

	public int getAttribute(Hashtable nameSet)
	{
		int result = apiGetAttribute(subID, ctrlID, nameSet);
		return result;
	}

	public int setAttribute(Hashtable nameSet)
	{
		return apiSetAttribute(subID, ctrlID, nameSet);
	}

	public int action(String name, String xmlAction)
	{
		return apiAction(subID, ctrlID, name, xmlAction);
	}

	/**
	 * Reads the stream fully into memory in 32 KB chunks before the single native call. A read
	 * error is printed, and whatever was read up to that point is still sent.
	 */
	public int action(String name, InputStream buffer)
	{
		ByteArrayOutputStream outTmp = new ByteArrayOutputStream();
		try {
			byte[] tmp = new byte[32*1024];
			int len = 0;
			while ((len = buffer.read(tmp)) > 0) {
				outTmp.write(tmp, 0, len);
			}
		}
		catch (IOException ioe) {
			System.out.println(ioe.toString());
		}
		// binary
		byte[] buf = outTmp.toByteArray();

		return apiBinaryAction(subID, ctrlID, name, buf);
	}

	public void beep()
	{
		action("playSound", "");
	}

	/**
	 * Each accessor below rebuilds its set only when its refresh flag is set, then clears the
	 * flag. Until refresh() or a matching rescan event sets the flag again, callers get the cached
	 * object.
	 */
	public Battery getBattery()
	{
		if (!isBaRefresh) {
			return ba;
		}

		ba = null;
		List ids = new ArrayList();
		apiDiscover(subID, ctrlID, "BA", ids);
		// Only the first battery id returned by discovery is kept. With no ids, the result is
		// null.
		if (ids.size() > 0) {
			ba = new Battery(subID, ctrlID, (String)ids.get(0));
		}
		isBaRefresh = false;
		return ba;
	}

	/**
	 * On the first build, drives are sorted by pdType: "0" goes to the physical drive set, "1"
	 * goes to the other drive set, and any other type is dropped. Later builds keep existing
	 * PhysicalDrive objects, refresh them in place, and remove the ones that are no longer
	 * reported.
	 */
	public PhysicalDriveSet getPhysicalDriveSet()
	{
		if (!isPdRefresh) {
			return pdSet;
		}

		List ids = new ArrayList();
		apiDiscover(subID, ctrlID, "PD", ids);
		if (pdSet == null) {
			pdSet = new PhysicalDriveSet();
			odSet = new OtherDriveSet();
			for (int i = 0; i < ids.size(); i++) {
				String id = (String)ids.get(i);
				PhysicalDrive pd = new PhysicalDrive(subID, ctrlID, id);
				String pdType = pd.getPdType();
				if ("0".equals(pdType)) {
					pdSet.addPhysicalDrive(pd);
				}
				else if ("1".equals(pdType)) {
					OtherDrive od = new OtherDrive(pd);
					odSet.addOtherDrive(od);
				}
			}
		}
		else {
			Hashtable allPd = pdSet.getAllPhysicalDrive();
			Enumeration pdKeys = allPd.keys();
			while (pdKeys.hasMoreElements()) {
				String pdKey = (String)pdKeys.nextElement();
				if (!ids.contains(pdKey)) {
					allPd.remove(pdKey);
				}
			}
			// The other drive set is always rebuilt from scratch, but it only receives drives that
			// are new in this pass.
			odSet = new OtherDriveSet();
			for (int i = 0; i < ids.size(); i++) {
				String id = (String)ids.get(i);
				if (allPd.containsKey(id)) {
					PhysicalDrive pd = (PhysicalDrive) allPd.get(id);
					pd.refresh();
				}
				else {
					PhysicalDrive pd = new PhysicalDrive(subID, ctrlID, id);
					String pdType = pd.getPdType();
					if ("0".equals(pdType)) {
						pdSet.addPhysicalDrive(pd);
					}
					else if ("1".equals(pdType)) {
						odSet.addOtherDrive(new OtherDrive(pd));
					}
				}
			}
		}
		isPdRefresh = false;
		return pdSet;
	}

	/**
	 * Calls getPhysicalDriveSet first, because the other drive set is filled only as part of that
	 * rescan.
	 */
	public OtherDriveSet getOtherDriveSet()
	{
		this.getPhysicalDriveSet();

		return odSet;
	}

	/**
	 * The spare set holds every extent whose status is "2" or "3", drawn from the current physical
	 * drives. It is cleared and refilled rather than replaced, so callers holding the old object
	 * see the new contents.
	 */
	public SpareDriveSet getSpareDriveSet()
	{
		if (!isSdRefresh) {
			return sdSet;
		}

		if (sdSet == null) {
			sdSet = new SpareDriveSet();
		}
		else {
			sdSet.getAllExtent().clear();
		}
		PhysicalDriveSet pdSet = getPhysicalDriveSet();
		Hashtable allPd = pdSet.getAllPhysicalDrive();
		Enumeration pdKeys = allPd.keys();
		while (pdKeys.hasMoreElements()) {
			String pdKey = (String)pdKeys.nextElement();
			PhysicalDrive pd = (PhysicalDrive)allPd.get(pdKey);
			ExtendSet extSet = pd.getExtendSet();
			Hashtable allExt = extSet.getAllExtent();
			Enumeration extKeys = allExt.keys();
			while (extKeys.hasMoreElements()) {
				String extKey = (String)extKeys.nextElement();
				Extend ext = (Extend)allExt.get(extKey);
				String extStatus = ext.getStatus();
				if (!"2".equals(extStatus) && !"3".equals(extStatus)) {
					continue;
				}
				sdSet.addExtent(ext);
			}
		}
		isSdRefresh = false;
		return sdSet;
	}

	public EnclosureSet getEnclosureSet()
	{
		// Once the enclosure set exists, a stale flag only refreshes it in place. The discovery
		// branch below runs only on the first call, and in this path the flag is not cleared.
		if (ecSet != null) {
			if (isEcRefresh) {
				ecSet.refresh();
			}
			return ecSet;
		}

		List ids = new ArrayList();
		apiDiscover(subID, ctrlID, "EC", ids);
		if (ecSet == null) {
			ecSet = new EnclosureSet();
			for (int i = 0; i < ids.size(); i++) {
				String id = (String)ids.get(i);
				Enclosure ec = new Enclosure(subID, ctrlID, id);
				ecSet.addEnclosure(ec);
			}
		}
		else {
			Hashtable allEc = ecSet.getAllEnclosure();
			Enumeration ecKeys = allEc.keys();
			while (ecKeys.hasMoreElements()) {
				String ecKey = (String)ecKeys.nextElement();
				if (!ids.contains(ecKey)) {
					allEc.remove(ecKey);
				}
			}
			for (int i = 0; i < ids.size(); i++) {
				String id = (String)ids.get(i);
				if (allEc.containsKey(id)) {
					Enclosure ec = (Enclosure) allEc.get(id);
					ec.refresh();
				}
				else {
					Enclosure ec = new Enclosure(subID, ctrlID, id);
					ecSet.addEnclosure(ec);
				}
			}
		}
		isEcRefresh = false;
		return ecSet;
	}

	/**
	 * Disk arrays and logical drives share one ArraySet. Both id lists are discovered together,
	 * and each kind is pruned and refreshed separately.
	 */
	public ArraySet getArraySet()
	{
		if (!isDaRefresh) {
			return daSet;
		}

		List daIDs = new ArrayList();
		apiDiscover(subID, ctrlID, "DA", daIDs);
		List ldIDs = new ArrayList();
		apiDiscover(subID, ctrlID, "LD", ldIDs);
		if (daSet == null) {
			daSet = new ArraySet();
			for (int i = 0; i < daIDs.size(); i++) {
				String id = (String)daIDs.get(i);
				DiskArray da = new DiskArray(subID, ctrlID, id);
				daSet.addDiskArray(da);
			}
			for (int i = 0; i < ldIDs.size(); i++) {
				String id = (String)ldIDs.get(i);
				LogicalDrive ld = new LogicalDrive(subID, ctrlID, id);
				daSet.addLogicalDrive(ld);
			}
		}
		else {
			Hashtable allDa = daSet.getAllDiskArray();
			Enumeration daKeys = allDa.keys();
			while (daKeys.hasMoreElements()) {
				String daKey = (String)daKeys.nextElement();
				if (!daIDs.contains(daKey)) {
					allDa.remove(daKey);
				}
			}
			for (int i = 0; i < daIDs.size(); i++) {
				String id = (String)daIDs.get(i);
				if (allDa.containsKey(id)) {
					DiskArray da = (DiskArray) allDa.get(id);
					da.refresh();
				}
				else {
					DiskArray da = new DiskArray(subID, ctrlID, id);
					daSet.addDiskArray(da);
				}
			}
			Hashtable allLd = daSet.getAllLogicalDrive();
			Enumeration ldKeys = allLd.keys();
			while (ldKeys.hasMoreElements()) {
				String ldKey = (String)ldKeys.nextElement();
				if (!ldIDs.contains(ldKey)) {
					allLd.remove(ldKey);
				}
			}
			for (int i = 0; i < ldIDs.size(); i++) {
				String id = (String)ldIDs.get(i);
				if (allLd.containsKey(id)) {
					LogicalDrive ld = (LogicalDrive) allLd.get(id);
					ld.refresh();
				}
				else {
					LogicalDrive ld = new LogicalDrive(subID, ctrlID, id);
					daSet.addLogicalDrive(ld);
				}
			}
		}
		isDaRefresh = false;
		return daSet;
	}

	public List getFreeExtPd()
	{
		return getFreeExtPd(0L);
	}

	/**
	 * Builds display rows for every physical drive, in sorted id order, with one entry per extent
	 * in sorted key order. A drive is listed only if at least one extent is still usable: free,
	 * and at least minExtSize in size.
	 */
	public List getFreeExtPd(long minExtSize)
	{
		List pdList = new ArrayList();
		PhysicalDriveSet pdSet = getPhysicalDriveSet();
		Hashtable allPd = pdSet.getAllPhysicalDrive();
		Enumeration pdKeys = allPd.keys();
		List pdKeysList = Collections.list(pdKeys);
		Collections.sort(pdKeysList);
		for (int i = 0; i < pdKeysList.size(); i++) {
			String pdKey = (String)pdKeysList.get(i);
			PhysicalDrive pd = (PhysicalDrive)allPd.get(pdKey);

			List extList = new ArrayList();
			int cnt = 0;
			ExtendSet extSet = pd.getExtendSet();
			Hashtable allExt = extSet.getAllExtent();
			Enumeration extKeys = allExt.keys();
			List extKeysList = Collections.list(extKeys);
			Collections.sort(extKeysList);
			for (int j = 0; j < extKeysList.size(); j++) {
				String extKey = (String)extKeysList.get(j);
				Extend ext = (Extend)allExt.get(extKey);
				long extCapacity = ext.getCapacity();
				String extStatus = ext.getAttributeOrg("status");
				String extFunctionalStatus = ext.getAttributeOrg("functionalStatus");
				String extMaintenanceStatus = ext.getAttributeOrg("maintenanceStatus");
				String extCapacityWithUnit = ext.getCapacityWithUnit();
				String extArrayID = ext.getArrayID();

				StringBuffer extTitle = new StringBuffer();
				extTitle.append("The block information:<br>");
				// An arrayID of "255" marks an extent that is not assigned. Any other value must
				// be a logical drive id in the array set.
				if (!"255".equals(extArrayID)) {
					Controller ctrl = pd.getController();
					ArraySet daSet = ctrl.getArraySet();
					Hashtable allLd = daSet.getAllLogicalDrive();
					LogicalDrive ld = (LogicalDrive)allLd.get(extArrayID);
					String ldName = ld.getDeviceID();
					extTitle.append("Assigned to " + ldName + "<br>");
				}
				if ("0".equals(extFunctionalStatus)) {
					extTitle.append("Status: Offline<br>");
				}
				else if ("1".equals(extFunctionalStatus)) {
					extTitle.append("Status: Functional<br>");
				}
				if ("0".equals(extMaintenanceStatus)) {
					extTitle.append("Background Activity: None");
				}
				else if ("1".equals(extMaintenanceStatus)) {
					extTitle.append("Background Activity: Synchronization");
				}
				else if ("2".equals(extMaintenanceStatus)) {
					extTitle.append("Background Activity: Rebuild");
				}
				else if ("3".equals(extMaintenanceStatus)) {
					extTitle.append("Background Activity: Migration");
				}
				else if ("4".equals(extMaintenanceStatus)) {
					extTitle.append("Background Activity: Initialization");
				}
				else if ("5".equals(extMaintenanceStatus)) {
					extTitle.append("Background Activity: Redundancy Check");
				}
				else if ("6".equals(extMaintenanceStatus)) {
					extTitle.append("Background Activity: Need Rebuild");
				}
				StringBuffer extText = new StringBuffer();
				Hashtable tmpExt = new Hashtable();
				tmpExt.put("extID", ext.getExtID());
				tmpExt.put("arrayID", extArrayID);
				tmpExt.put("capacity", new Long(ext.getCapacity()));
				tmpExt.put("extTitle", extTitle.toString());
				if ("0".equals(extStatus)) {
					extText.append("Free");
					tmpExt.put("extColor", "black");
					if (extCapacity < minExtSize) {
						cnt = cnt + 1;
					}
				}
				else if ("1".equals(extStatus)) {
					extText.append("Assigned");
					tmpExt.put("extColor", "blue");
					cnt = cnt + 1;
				}
				else if ("2".equals(extStatus)) {
					extText.append("Dedicated Spare");
					tmpExt.put("extColor", "orange");
					cnt = cnt + 1;
				}
				else if ("3".equals(extStatus)) {
					extText.append("Global Spare");
					tmpExt.put("extColor", "orange");
					cnt = cnt + 1;
				}
				else if ("4".equals(extStatus)) {
					extText.append("Invalid");
					tmpExt.put("extColor", "gray");
					cnt = cnt + 1;
				}
				extText.append("<br>" + extCapacityWithUnit);

				tmpExt.put("extText", extText.toString());
				extList.add(tmpExt);
			}
			// cnt counts the extents that cannot be used. A drive with no extents is never listed,
			// because cnt 0 is not less than size 0.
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

	public List getAdvPDsInFree()
	{
		return getAdvPDsInFree(0);
	}

	/**
	 * Same rows as getFreeExtPd, but only for drives with at most one extent. Such a drive is
	 * listed only when that extent is free and at least minExtSize.
	 */
	public List getAdvPDsInFree(long minExtSize)
	{
		List pdList = new ArrayList();
		Hashtable allPDs = getPhysicalDriveSet().getAllPhysicalDrive();
		Enumeration pdKeys = allPDs.keys();
		List pdKeysList = Collections.list(pdKeys);
		Collections.sort(pdKeysList);

		for (int cntPdKeys=0; cntPdKeys<pdKeysList.size(); cntPdKeys++) {
			PhysicalDrive pd = (PhysicalDrive)allPDs.get(pdKeysList.get(cntPdKeys));
			Hashtable allExts = pd.getExtendSet().getAllExtent();

			// Check to see if a free pd is an advanced pd, only 1 extent.
			if (allExts.size() > 1)
				continue;

			List extList = new ArrayList();
			int cnt = 0;
			Enumeration extKeys = allExts.keys();
			List extKeysList = Collections.list(extKeys);
			Collections.sort(extKeysList);

			for (int j = 0; j < extKeysList.size(); j++) {
				String extKey = (String)extKeysList.get(j);
				Extend ext = (Extend)allExts.get(extKey);
				long extCapacity = ext.getCapacity();
				String extStatus = ext.getAttributeOrg("status");
				String extFunctionalStatus = ext.getAttributeOrg("functionalStatus");
				String extMaintenanceStatus = ext.getAttributeOrg("maintenanceStatus");
				String extCapacityWithUnit = ext.getCapacityWithUnit();
				String extArrayID = ext.getArrayID();

				StringBuffer extTitle = new StringBuffer();
				extTitle.append("The block information:<br>");
				if (!"255".equals(extArrayID)) {
					Controller ctrl = pd.getController();
					ArraySet daSet = ctrl.getArraySet();
					Hashtable allLd = daSet.getAllLogicalDrive();
					LogicalDrive ld = (LogicalDrive)allLd.get(extArrayID);
					String ldName = ld.getDeviceID();
					extTitle.append("Assigned to " + ldName + "<br>");
				}
				if ("0".equals(extFunctionalStatus)) {
					extTitle.append("Status: Offline<br>");
				}
				else if ("1".equals(extFunctionalStatus)) {
					extTitle.append("Status: Functional<br>");
				}
				if ("0".equals(extMaintenanceStatus)) {
					extTitle.append("Background Activity: None");
				}
				else if ("1".equals(extMaintenanceStatus)) {
					extTitle.append("Background Activity: Synchronization");
				}
				else if ("2".equals(extMaintenanceStatus)) {
					extTitle.append("Background Activity: Rebuild");
				}
				else if ("3".equals(extMaintenanceStatus)) {
					extTitle.append("Background Activity: Migration");
				}
				else if ("4".equals(extMaintenanceStatus)) {
					extTitle.append("Background Activity: Initialization");
				}
				else if ("5".equals(extMaintenanceStatus)) {
					extTitle.append("Background Activity: Redundancy Check");
				}
				else if ("6".equals(extMaintenanceStatus)) {
					extTitle.append("Background Activity: Need Rebuild");
				}
				StringBuffer extText = new StringBuffer();
				Hashtable tmpExt = new Hashtable();
				tmpExt.put("extID", ext.getExtID());
				tmpExt.put("arrayID", extArrayID);
				tmpExt.put("capacity", new Long(ext.getCapacity()));
				tmpExt.put("extTitle", extTitle.toString());
				if ("0".equals(extStatus)) {
					extText.append("Free");
					tmpExt.put("extColor", "black");
					if (extCapacity < minExtSize) {
						cnt = cnt + 1;
					}
				}
				else if ("1".equals(extStatus)) {
					extText.append("Assigned");
					tmpExt.put("extColor", "blue");
					cnt = cnt + 1;
				}
				else if ("2".equals(extStatus)) {
					extText.append("Dedicated Spare");
					tmpExt.put("extColor", "orange");
					cnt = cnt + 1;
				}
				else if ("3".equals(extStatus)) {
					extText.append("Global Spare");
					tmpExt.put("extColor", "orange");
					cnt = cnt + 1;
				}
				else if ("4".equals(extStatus)) {
					extText.append("Invalid");
					tmpExt.put("extColor", "gray");
					cnt = cnt + 1;
				}
				extText.append("<br>" + extCapacityWithUnit);

				tmpExt.put("extText", extText.toString());
				extList.add(tmpExt);
			}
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
		return pdList;
	}

	public int getNumOfAdvPDsInFree()
	{
		return getNumOfAdvPDsInFree(0);
	}

	/**
	 * Counts the drives whose only extent is free and holds at least lSize. Drives with zero
	 * extents or several extents are skipped.
	 */
	public int getNumOfAdvPDsInFree(long lSize)
	{
		int iNumOfAdvPDs = 0;
		Hashtable allPDs = getPhysicalDriveSet().getAllPhysicalDrive();
		Enumeration pdElems = allPDs.elements();
		while (pdElems.hasMoreElements()) {
			PhysicalDrive pd = (PhysicalDrive)pdElems.nextElement();
			Hashtable allExts = pd.getExtendSet().getAllExtent();
			if (allExts.size() == 1) {
				Extend ext = (Extend)allExts.elements().nextElement();
				String extStatus = ext.getStatus();
				if ("0".equals(extStatus) && ext.getCapacity() >= lSize) {
					iNumOfAdvPDs = iNumOfAdvPDs + 1;
				}
			}
		}
		return iNumOfAdvPDs;
	}

	public int getMaxNumOfAdvPDs()
	{
		return getMaxNumOfAdvPDs(0);
	}

	/**
	 * Returns the larger of the free single-extent drive count and the best per-logical-drive
	 * count, so the result is never below the free count.
	 */
	public int getMaxNumOfAdvPDs(long lSize)
	{
		int iMaxNumOfAdvPDs = 0;
		iMaxNumOfAdvPDs = getNumOfAdvPDsInFree(lSize);
		Hashtable allLDs = ctrl.getArraySet().getAllLogicalDrive();
		Enumeration ldElems = allLDs.elements();
		while (ldElems.hasMoreElements()) {
			LogicalDrive ld = (LogicalDrive)ldElems.nextElement();
			int iNumOfAdvPDsInLd = ld.getNumOfAdvailablePDs(lSize);
			if (iNumOfAdvPDsInLd > iMaxNumOfAdvPDs)
				iMaxNumOfAdvPDs = iNumOfAdvPDsInLd;
		}
		return iMaxNumOfAdvPDs;
	}

	public int getMaxNumOfAdvPDsInAllLDs()
	{
		return getMaxNumOfAdvPDsInAllLDs(0);
	}

	public int getMaxNumOfAdvPDsInAllLDs(long lSize)
	{
		int iMaxNumOfAdvPDs = 0;
		Hashtable allLDs = ctrl.getArraySet().getAllLogicalDrive();
		Enumeration ldElems = allLDs.elements();
		while (ldElems.hasMoreElements()) {
			LogicalDrive ld = (LogicalDrive)ldElems.nextElement();
			int iNumOfAdvPDsInLd = ld.getNumOfAdvailablePDs(lSize);
			if (iNumOfAdvPDsInLd > iMaxNumOfAdvPDs)
				iMaxNumOfAdvPDs = iNumOfAdvPDsInLd;
		}
		return iMaxNumOfAdvPDs;
	}
}
