/*
 * Tests the Schedule servlet's scheduled actions and its event mail against a started container, a
 * cleaned database and, for the mail tests, a GreenMail SMTP server. Rows are inserted with plain
 * SQL in the shape the application stores them. Scheduled actions run on the application's
 * ScheduleQueue thread, so drain() waits for that queue before device state is read. clean() runs
 * before the container starts and again after it stops, so no test's rows reach the next test's
 * startup.
 */
package com.alderia.shasta.servlet;

import static org.junit.Assert.*;

import com.alderia.TestContainer;
import com.alderia.TestNaming;
import com.alderia.raid.Controller;
import com.alderia.raid.PMRaid;
import com.alderia.raid.PhysicalDrive;
import com.alderia.raid.Subsystem;
import com.alderia.shasta.dba.ScheduleData;
import com.alderia.shasta.dba.UserHostMap;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The Schedule servlet's two jobs, started as the container starts it; the tests call
 * actionSchedule() and eventNotification() instead of waiting for its minute.
 */
public class ScheduleTest {
	/**
	 * Event IDs that the mail tests both store and subscribe to. Bodies show them through
	 * Long.toHexString, without leading zeros, e.g. "b0000".
	 */
	private static final long PATROL_STARTED = 0x000B0000, SYNC_STARTED = 0x00120000;
	private TestContainer container = new TestContainer();
	private Schedule schedule;
	private Subsystem sub;
	private Controller ctrl;
	private String host;
	private GreenMail smtp;

	@Before
	public void start() throws Exception {
		// Cleaning before start means the container starts without leftover schedules or events.
		clean();
		container.start();
		schedule = container.getSchedule();
		sub = (Subsystem)container.getHost().getSubsystemSet().getAllSubsystem().get("0");
		ctrl = (Controller)sub.getControllerSet().getAllController().get("0");
		// The container's host address is written into every event and rights row, so those rows
		// belong to this host.
		host = container.getHost().getHostAddress();
		setting("emailSender", "webpam@example.com");
		setting("emailSubject", "RAID event");
	}

	@After
	public void stop() throws Exception {
		container.stop();
		// smtp is set only by tests that call mailServer().
		if (smtp != null)
			smtp.stop();
		clean();
	}

	private static void clean() throws SQLException {
		for (String table : new String[] { "ScheduleData", "EventLog", "UserHostEventMap", "UtilityCfg" })
			sql("delete from " + table);
		// Rights rows of admin are kept along with the admin user.
		sql("delete from UserHostMap where userID <> 'admin'");
		sql("delete from UserData where userID <> 'admin'");
	}

	/**
	 * Binds each value with setObject at its 1-based position, so a null value becomes an SQL
	 * NULL.
	 */
	private static void sql(String sql, Object... params) throws SQLException {
		try (Connection conn = TestNaming.DATABASE.getConnection(); PreparedStatement st = conn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				st.setObject(i + 1, params[i]);
			st.execute();
		}
	}

	private static void setting(String name, String value) throws SQLException {
		sql("insert into UtilityCfg(cfgName,cfgValue) values(?,?)", name, value);
	}

	private static String xml(String name, String attributes) {
		return "<?xml version='1.0' encoding='iso-8859-1'?><action name='" + name + "'>" + attributes + "</action>";
	}

	/** A row as the schedule forms save it: one-time (0) at a date and time, or periodic (1) by day. */
	private static void schedule(int runType, Calendar at, String object, String actionName) throws SQLException {
		boolean once = runType == 0;
		// The new ID is the current maximum plus one, computed inside the same insert, and is 1 in
		// an empty table. week is always -1. Date, month and year are -1 for periodic rows. Month
		// is Calendar.MONTH and therefore zero-based.
		sql("insert into ScheduleData(scheduleID,runType,minute,hour,week,day,month,year,raidObject,actionName,actionXML) "
			+ "select coalesce(max(scheduleID),0)+1,?,?,?,-1,?,?,?,?,?,? from ScheduleData",
			runType, at.get(Calendar.MINUTE), at.get(Calendar.HOUR_OF_DAY), once ? at.get(Calendar.DATE) : -1,
			once ? at.get(Calendar.MONTH) : -1, once ? at.get(Calendar.YEAR) : -1, object, actionName, xml(actionName, ""));
	}

	/**
	 * A one-time row at this minute and date is already past when actionSchedule() runs.
	 */
	private static Calendar minuteAgo() {
		Calendar at = Calendar.getInstance();
		at.add(Calendar.MINUTE, -1);
		return at;
	}

	/** As if the scheduler's previous pass had run a minute ago, so this minute's periodic rows are due. */
	private void previousPassAMinuteAgo() throws Exception {
		// Reaches the private field by reflection. getDeclaredField throws NoSuchFieldException if
		// the field is renamed, and setLong fails unless the field is a long.
		Field field = Schedule.class.getDeclaredField("lastRunTime");
		field.setAccessible(true);
		field.setLong(schedule, System.currentTimeMillis() - 60000);
	}

	/** Waits until the schedule queue has run every action pushed so far. */
	private void drain() throws Exception {
		// An action that only opens its latch. Because the queue runs actions one at a time in
		// push order, every earlier action has finished by the time it runs.
		class Marker extends PMRaid {
			CountDownLatch done = new CountDownLatch(1);
			public int action(String actName, String actBuf) { done.countDown(); return 0; }
			public int getAttribute(Hashtable nameSet) { return 0; }
			public int setAttribute(Hashtable nameSet) { return 0; }
			public String getStatus() { return "1"; }
			public void refresh() {}
		}
		Marker marker = new Marker();
		((ScheduleQueue)container.getAttribute("servlet.ScheduleQueue")).push(null, marker, "marker", "marker", "");
		// Fails after five seconds if the queue has not reached the marker.
		assertTrue("schedule queue stuck", marker.done.await(5, TimeUnit.SECONDS));
	}

	private String patrolState(String pdID) {
		return ((PhysicalDrive)ctrl.getPhysicalDriveSet().getAllPhysicalDrive().get(pdID)).getAttributeStaticOrg("patrolState");
	}

	@Test
	public void aDueOneTimeScheduleRunsOnTheDeviceAndIsRemoved() throws Exception {
		schedule(0, minuteAgo(), "pd_0_0_0_001", "patrolStart");
		schedule.actionSchedule();
		// Asserted before drain(), so the one-time row must be removed by actionSchedule() itself
		// and not by the queued action.
		assertTrue(ScheduleData.findAll().isEmpty());
		drain();
		assertEquals("1", patrolState("001"));
		// Disk 000 is checked to show that the action reached only the named drive.
		assertEquals("0", patrolState("000"));
	}

	@Test
	public void aPeriodicScheduleOnTheDriveSetRunsOnEachDriveThatCanBePatrolled() throws Exception {
		//disk 004 alone in a JBOD (raid level 10): canBePatrol() is false for it, though the device would patrol it
		assertEquals(0, ctrl.getArraySet().action("logicalDriveCreateByExtent", xml("logicalDriveCreateByExtent",
			"<attribute name='raidLevel' value='10'/><attribute name='physicalDrive' value='004' extent='000'/>")));
		// As after every change in DeviceTest, the tree is refreshed before the schedule reads it.
		sub.refresh();
		DiscoverRaid.discover();

		// A periodic row for this hour and minute on controller 0's drive set. It is due only
		// because of the previous-pass time set next.
		schedule(1, Calendar.getInstance(), "pdSet_0_0_0", "patrolStart");
		previousPassAMinuteAgo();
		schedule.actionSchedule();
		drain();
		for (String pdID : new String[] { "000", "001", "002", "003" })
			assertEquals(pdID, "1", patrolState(pdID));
		assertEquals("0", patrolState("004"));
		// A periodic row stays in the table after it runs.
		assertEquals(1, ScheduleData.findAll().size());
	}

	@Test
	public void aOneTimeScheduleForNextYearWaits() throws Exception {
		Calendar at = minuteAgo();
		// A one-time row one year ahead is not due, so it is kept.
		at.add(Calendar.YEAR, 1);
		schedule(0, at, "pd_0_0_0_001", "patrolStart");
		schedule.actionSchedule();
		assertEquals(1, ScheduleData.findAll().size());
	}

	@Test
	public void destroyStopsTheSchedulerThread() throws Exception {
		// The thread is taken before destroy(). The join waits at most five seconds, and the
		// thread must then be finished.
		Thread thread = container.scheduleThread();
		schedule.destroy();
		thread.join(5000);
		assertFalse(thread.isAlive());
	}

	private void mailServer() throws SQLException {
		// The chosen port is stored as the emailServer setting, which is where the notification
		// code is expected to read it.
		smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
		smtp.start();
		setting("emailServer", "127.0.0.1:" + smtp.getSmtp().getPort());
	}

	/**
	 * Formats now minus msAgo as yyyyMMddHHmmss. For example, stamp(60000) is one minute ago.
	 */
	private static String stamp(long msAgo) {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() - msAgo));
	}

	/** An event of this host as Controller stores it, last mailed at sendMailTime (null: never). */
	private void event(long eventID, String sendMailTime) throws SQLException {
		// The ID is the maximum plus one, computed inside the insert. Time is now and batch is 0.
		// The description is "event " plus the ID in hex.
		sql("insert into EventLog(eventLogID,host,srcDevID,deviceID,eventID,eventType,time,batchNo,sendMailTime,description,params) "
			+ "select coalesce(max(eventLogID),0)+1,?,'Simulated RAID Subsystem','---',?,1,?,0,?,?,';0,' from EventLog",
			host, eventID, stamp(0), sendMailTime, "event " + Long.toHexString(eventID));
	}

	private void subscriber(String userID, String eMail, int eventNotification, long... eventIDs) throws SQLException {
		// Password "x" and a display name equal to the user ID. eMail may be null.
		sql("insert into UserData(userID,password,displayName,eMail) values(?,'x',?,?)", userID, userID, eMail);
		sql("insert into UserHostMap(userID,host,eventNotification) values(?,?,?)", userID, host, eventNotification);
		for (long eventID : eventIDs)
			sql("insert into UserHostEventMap(userID,host,eventID) values(?,?,?)", userID, host, eventID);
	}

	/**
	 * Reads the first row with that event ID. Each test stores at most one per ID, and the
	 * assertion fails when there is none.
	 */
	private static String sendMailTime(long eventID) throws SQLException {
		try (Connection conn = TestNaming.DATABASE.getConnection();
		     PreparedStatement st = conn.prepareStatement("select sendMailTime from EventLog where eventID=?")) {
			st.setLong(1, eventID);
			ResultSet rs = st.executeQuery();
			assertTrue(rs.next());
			return rs.getString(1);
		}
	}

	@Test
	public void anEventIsMailedToEachSubscriberWithTheRightAndAnAddress() throws Exception {
		mailServer();
		event(PATROL_STARTED, null);
		// Only alice has both the right and an address: bob lacks the permission and carol has no
		// address. Exactly one message is therefore expected.
		subscriber("alice", "alice@example.com", UserHostMap.PERMISSION, PATROL_STARTED);
		subscriber("bob", "bob@example.com", UserHostMap.NOPERMISSION, PATROL_STARTED);
		subscriber("carol", null, UserHostMap.PERMISSION, PATROL_STARTED);
		schedule.eventNotification();

		MimeMessage[] msgs = smtp.getReceivedMessages();
		assertEquals(1, msgs.length);
		assertEquals("alice@example.com", msgs[0].getAllRecipients()[0].toString());
		assertEquals("webpam@example.com", msgs[0].getFrom()[0].toString());
		assertEquals("RAID event", msgs[0].getSubject());
		assertTrue(GreenMailUtil.getBody(msgs[0]).contains("description=event b0000."));
		// The stamps have a fixed width, so string order is time order. A sendMailTime no older
		// than a minute proves it was just written.
		assertTrue(sendMailTime(PATROL_STARTED).compareTo(stamp(60000)) >= 0);
	}

	@Test
	public void anEventIsMailedAgainOnlyAfterAnHour() throws Exception {
		mailServer();
		// Patrol was last mailed ten minutes ago and sync two hours ago. Only the sync event may
		// go out again.
		event(PATROL_STARTED, stamp(10 * 60000));
		event(SYNC_STARTED, stamp(2 * 3600000));
		subscriber("alice", "alice@example.com", UserHostMap.PERMISSION, PATROL_STARTED, SYNC_STARTED);
		schedule.eventNotification();

		MimeMessage[] msgs = smtp.getReceivedMessages();
		assertEquals(1, msgs.length);
		assertTrue(GreenMailUtil.getBody(msgs[0]).contains("description=event 120000."));
	}

	@Test
	public void anUnreachableMailServerIsLoggedAndTheLoopGoesOn() throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			port = socket.getLocalPort();
		}
		// The port was free a moment ago and is now closed, so every send fails.
		setting("emailServer", "127.0.0.1:" + port);
		event(PATROL_STARTED, null);
		event(SYNC_STARTED, null);
		subscriber("alice", "alice@example.com", UserHostMap.PERMISSION, PATROL_STARTED, SYNC_STARTED);

		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Failures are reported only on standard output, so it is captured. It is restored in
		// finally so later output still reaches the console.
		System.setOut(new PrintStream(log, true));
		try {
			schedule.eventNotification();
		} finally {
			System.setOut(out);
		}
		String[] fails = log.toString().split("mail.sendText\\(\\) fail: ");
		// Two failures split the output into three pieces. Both events were tried, so one failure
		// did not end the loop.
		assertEquals(log.toString(), 3, fails.length);
		assertTrue(fails[1], fails[1].contains("Exception"));
		// Both events get a sendMailTime even though no mail was delivered.
		assertNotNull(sendMailTime(PATROL_STARTED));
		assertNotNull(sendMailTime(SYNC_STARTED));
	}
}
