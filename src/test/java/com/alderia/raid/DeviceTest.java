/*
 * Drives a controller through its action and attribute calls and checks the rebuilt device tree
 * after each one. Each test starts a fresh container in start(), takes subsystem "0" with its
 * controller "0", and shuts the container down in stop(). The helpers build action XML, look up
 * drives and extents by their string IDs, and create a logical drive through the array set. An
 * action only counts as applied when its return code is 0. Its effect is read only after changed()
 * has run.
 */
package com.alderia.raid;

import static org.junit.Assert.*;

import com.alderia.TestContainer;
import com.alderia.raid.util.ShastaRAIDLevel;
import com.alderia.shasta.dba.EventLog;
import com.alderia.shasta.servlet.DiscoverRaid;

import java.util.Hashtable;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The device jobs on the stand-in device library, through the tree the web application builds:
 * the application starts as the container starts it (TestContainer), and every change is
 * followed by sub.refresh() and DiscoverRaid.discover() as PMRaid.processAction does.
 */
public class DeviceTest {
	/**
	 * JUnit makes a new instance of the class for each test method, so every test gets its own
	 * container for start() and stop() to pair on.
	 */
	private TestContainer container = new TestContainer();
	private Subsystem sub;
	private Controller ctrl;

	@Before
	public void start() throws Exception {
		container.start();
		sub = (Subsystem)container.getHost().getSubsystemSet().getAllSubsystem().get("0");
		ctrl = (Controller)sub.getControllerSet().getAllController().get("0");
	}

	@After
	public void stop() throws Exception {
		container.stop();
	}

	/**
	 * Called after every action and before any assertion that reads the tree. It refreshes the
	 * subsystem first and then runs discovery.
	 */
	private void changed() throws Exception {
		sub.refresh();
		DiscoverRaid.discover();
	}

	/**
	 * Wraps the given attribute elements in an action element named after the action, behind an
	 * iso-8859-1 XML declaration. For example, xml("initStart", "") yields the declaration
	 * followed by an empty action element. Neither argument is escaped.
	 */
	private static String xml(String name, String attributes) {
		return "<?xml version='1.0' encoding='iso-8859-1'?><action name='" + name + "'>" + attributes + "</action>";
	}

	/**
	 * Builds one physicalDrive attribute per ID, each naming extent 000. For example,
	 * drives("000", "001") gives two elements, and no IDs gives an empty string.
	 */
	private static String drives(String... pdIDs) {
		String out = "";
		for (int i = 0; i < pdIDs.length; i++)
			out += "<attribute name='physicalDrive' value='" + pdIDs[i] + "' extent='000'/>";
		return out;
	}

	private PhysicalDrive pd(String pdID) {
		return (PhysicalDrive)ctrl.getPhysicalDriveSet().getAllPhysicalDrive().get(pdID);
	}

	/**
	 * Extents are keyed per drive, so "000" is the first extent on each drive.
	 */
	private Extend ext(String pdID, String extID) {
		return (Extend)pd(pdID).getExtendSet().getAllExtent().get(extID);
	}

	/**
	 * Requires an empty array set. The drive returned is the first one enumerated, which is the
	 * new one only when no other logical drive exists. The array name is "LD" followed by the
	 * level, e.g. "LD5".
	 */
	private LogicalDrive createLd(String raidLevel, String... pdIDs) throws Exception {
		assertEquals(0, ctrl.getArraySet().action("logicalDriveCreateByExtent",
			xml("logicalDriveCreateByExtent", "<attribute name='raidLevel' value='" + raidLevel + "'/>"
				+ "<attribute name='arrayName' value='LD" + raidLevel + "'/>" + drives(pdIDs))));
		changed();
		// Enumeration.nextElement() throws NoSuchElementException if the creation produced no
		// logical drive.
		return (LogicalDrive)ctrl.getArraySet().getAllLogicalDrive().elements().nextElement();
	}

	@Test
	public void discoversTheSubsystem() {
		assertNotNull(sub.getDeviceID());
		assertNotNull(ctrl.getDeviceID());
		assertTrue(ctrl.getRAIDLevel() instanceof ShastaRAIDLevel);
		assertEquals(5, ctrl.getPhysicalDriveSet().getAllPhysicalDrive().size());
		assertEquals("000", pd("000").getExtendSet().getAllExtent().keys().nextElement());
		assertTrue(ctrl.getArraySet().getAllLogicalDrive().isEmpty());
		Enclosure ec = (Enclosure)ctrl.getEnclosureSet().getAllEnclosure().get("000");
		assertEquals(4, ec.getPhysicalDriveSet().getAllPhysicalDrive().size());
		assertEquals(3, ec.getAllVoltages().size());
		assertTrue(ctrl.getBattery().getDegreCF().endsWith("°F"));
		assertEquals("1", ctrl.getStatus());
	}

	@Test
	public void readsAndSetsAttributes() throws Exception {
		Hashtable alias = new Hashtable();
		alias.put("alias", "Main");
		assertEquals(0, ctrl.setAttribute(alias));
		ctrl.attributeRefresh();
		assertEquals("Main", ctrl.getAttributeOrg("alias"));
		assertEquals(4, ctrl.getMaxExtentPerDisk());
		assertEquals("0", pd("000").getPdType());
		// An unsplit drive holds a single extent whose capacity equals the drive's driveSize
		// attribute.
		assertEquals(Long.parseLong(pd("000").getAttributeOrg("driveSize")), ext("000", "000").getCapacity());
	}

	@Test
	public void createsAndDeletesALogicalDrive() throws Exception {
		LogicalDrive ld = createLd("1", "000", "001");
		assertEquals("1", ld.getAttributeOrg("raidLevel"));
		// After creation, each member's extent 000 carries the logical drive's ID and status "1".
		// After deletion the test expects status "0" and array ID "255".
		assertEquals(ld.getLdID(), ext("001", "000").getArrayID());
		assertEquals("1", ext("000", "000").getStatus());
		assertEquals(0, ld.action("logicalDriveDelete", ""));
		changed();
		assertTrue(ctrl.getArraySet().getAllLogicalDrive().isEmpty());
		assertEquals("0", ext("000", "000").getStatus());
		assertEquals("255", ext("001", "000").getArrayID());
	}

	@Test
	public void makesAndFreesASpare() throws Exception {
		// The spare is requested with logicalDrive 255. It must then show status "3" and appear in
		// the spare set under "002*000", which is the drive ID and extent ID joined by an
		// asterisk.
		assertEquals(0, ext("002", "000").action("extentSpare", xml("extentSpare", "<attribute name='logicalDrive' value='255'/>")));
		changed();
		assertEquals("3", ext("002", "000").getStatus());
		assertNotNull(ctrl.getSpareDriveSet().getAllExtent().get("002*000"));
		assertEquals(0, ext("002", "000").action("extentFree", ""));
		changed();
		assertTrue(ctrl.getSpareDriveSet().getAllExtent().isEmpty());
	}

	@Test
	public void splitsAndMergesAnExtent() throws Exception {
		// Splitting 100GB off drive 003 leaves it with extents 000 and 001. canBeDeletedExtent
		// over all drives must then return exactly one extent, and deleting 001 brings the drive
		// back to one extent.
		assertEquals(0, ext("003", "000").action("extentSplit", xml("extentSplit", "<attribute name='size' value='100GB'/>")));
		changed();
		assertEquals(2, pd("003").getExtendSet().getAllExtent().size());
		assertEquals(1, Extend.canBeDeletedExtent(ctrl.getPhysicalDriveSet().getAllPhysicalDrive()).size());
		assertEquals(0, ext("003", "001").action("extentDelete", ""));
		changed();
		assertEquals(1, pd("003").getExtendSet().getAllExtent().size());
	}

	/**
	 * Runs Start, Pause and Resume of one activity on the first logical drive. For example, "sync"
	 * gives syncStart, syncPause and syncResume. After the start getActivity() must equal the
	 * expected code, and driveActivityState must read "1", then "3", then "1".
	 */
	private void activity(String act, String xmlAction, String activity) throws Exception {
		LogicalDrive ld = (LogicalDrive)ctrl.getArraySet().getAllLogicalDrive().elements().nextElement();
		assertEquals(act, 0, ld.action(act + "Start", xmlAction));
		changed();
		assertEquals(activity, ld.getActivity());
		assertEquals("1", ld.getAttributeOrg("driveActivityState"));
		assertEquals(0, ld.action(act + "Pause", ""));
		changed();
		assertEquals("3", ld.getAttributeOrg("driveActivityState"));
		assertEquals(0, ld.action(act + "Resume", ""));
		changed();
		assertEquals("1", ld.getAttributeOrg("driveActivityState"));
	}

	@Test
	public void runsBackgroundActivities() throws Exception {
		// A level-5 drive over disks 000 to 002. Each activity except the last is aborted before
		// the next one starts. The migration adds extent 000 of disk 003 and is left running.
		LogicalDrive ld = createLd("5", "000", "001", "002");
		activity("sync", xml("syncStart", "<attribute name='syncKind' value='0'/>"), "1");
		assertEquals(0, ld.action("syncAbort", ""));
		activity("rebuild", xml("rebuildStart", drives("002")), "2");
		assertEquals(0, ld.action("rebuildAbort", ""));
		// Initialization is started with an empty action buffer.
		activity("init", "", "4");
		assertEquals(0, ld.action("initAbort", ""));
		activity("migration", xml("migrationStart", "<attribute name='raidLevel' value='5'/>" + drives("003")), "3");
		assertEquals(ld.getLdID(), ext("003", "000").getArrayID());
	}

	@Test
	public void patrolsAndLocatesADisk() throws Exception {
		PhysicalDrive pd = pd("001");
		// Patrol and identify are separate attributes of the drive, so starting both and then
		// stopping only identify checks that each changes alone.
		assertEquals(0, pd.action("patrolStart", ""));
		assertEquals(0, pd.action("identifyStart", ""));
		changed();
		assertEquals("1", pd.getAttributeOrg("patrolState"));
		assertEquals("1", pd.getAttributeOrg("identifyState"));
		assertEquals(0, pd.action("patrolPause", ""));
		assertEquals(0, pd.action("identifyStop", ""));
		changed();
		assertEquals("3", pd.getAttributeOrg("patrolState"));
		assertEquals("0", pd.getAttributeOrg("identifyState"));
		assertEquals(0, pd.action("patrolAbort", ""));
		changed();
		assertEquals("0", pd.getAttributeOrg("patrolState"));
	}

	@Test
	public void anActionsEventReachesTheEventLog() throws Exception {
		// The table is emptied first, so the first row found can only come from this action.
		EventLog.removeAll();
		assertEquals(0, pd("001").action("patrolStart", ""));
		// The event reaches the table asynchronously. The loop polls up to 100 times at 100 ms,
		// about ten seconds, before failing.
		for (int i = 0; i < 100; i++) {
			List all = EventLog.findAll("time,batchNo");
			if (all != null && !all.isEmpty()) {
				EventLog evt = (EventLog)all.get(0);
				assertEquals("0x000B0000", evt.getAttribute("eventID"));
				// The drive with ID "001" is expected to be described as disk 2.
				assertEquals("Media patrol on disk 2 started", evt.getDescription());
				assertEquals("Simulated RAID Subsystem - Controller SIMC-0001", evt.getSrcDevID());
				return;
			}
			Thread.sleep(100);
		}
		fail("no event logged");
	}
}
