/*
 * Exercises the database classes against the test database from TestNaming.DATABASE. It covers
 * users and sign-in, the event log and its row cap, schedules, event subscriptions with host
 * rights, and configuration settings. clean() empties the tables before every test and keeps only
 * the admin user. Each test therefore starts from known rows, and new IDs begin at 1. Rows are
 * mostly written through the classes' own create and store methods and read back through their
 * finders and loaders.
 */
package com.alderia.shasta.dba;

import static org.junit.Assert.*;

import com.alderia.TestNaming;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class DataTest {
	@Before
	public void clean() throws SQLException {
		sql("delete from EventLog");
		sql("delete from ScheduleData");
		sql("delete from UserHostEventMap");
		sql("delete from UtilityCfg");
		// The admin user is kept because sign-in, listing and host-rights checks rely on it.
		sql("delete from UserData where userID <> 'admin'");
	}

	/**
	 * Opens a connection for each statement and closes it with the statement, even when execute
	 * throws.
	 */
	static void sql(String sql) throws SQLException {
		try (Connection conn = TestNaming.DATABASE.getConnection(); Statement st = conn.createStatement()) {
			st.execute(sql);
		}
	}

	@Test
	public void signInChecksThePassword() {
		UserData user = new UserData();
		assertTrue(user.load("admin", "admin"));
		assertFalse(user.load("admin", "wrong"));
		// A wrong password and an unknown user ID produce different error messages.
		assertEquals("invalid password", user.getErrorMsg());
		assertFalse(user.load("nobody", "admin"));
		assertEquals("invalid userID", user.getErrorMsg());
		UserData refused = new UserData();
		assertFalse(refused.load("admin", "wrong"));
		// A fresh object whose only load failed returns false from the no-argument load() as well.
		assertFalse(refused.load());
	}

	@Test
	public void usersAreCreatedUpdatedListedAndDeleted() throws SQLException {
		UserData user = new UserData();
		user.setUserID("bob");
		user.setPassword("secret");
		user.setDisplayName("Bob");
		assertTrue(user.create());
		user.setEMail("bob@localhost");
		user.setPassword("changed");
		assertTrue(user.store());
		assertEquals("bob@localhost", UserData.find("bob").getEMail());
		// Only the password set before store() signs in, so store() writes the new password.
		assertTrue(new UserData().load("bob", "changed"));
		List all = UserData.findAll();
		// The list is expected with admin's display name first, then the new user.
		assertEquals("Administrator", ((UserData)all.get(0)).getDisplayName());
		assertEquals("Bob", ((UserData)all.get(1)).getDisplayName());
		assertTrue(UserData.remove("bob"));
		// find() reports a missing user by throwing SQLException with "No such user." instead of
		// returning null.
		try {
			UserData.find("bob");
			fail();
		} catch (SQLException e) {
			assertTrue(e.getMessage().contains("No such user."));
		}
	}

	/**
	 * Builds an unsaved event with type 1, params ";0," and a description of "event " plus the
	 * batch number.
	 */
	static EventLog event(long id, String host, String time, int batch) {
		EventLog log = new EventLog();
		log.setHost(host);
		log.setEventID(id);
		log.setEventType(1);
		log.setTime(time);
		log.setBatchNo(batch);
		log.setDescription("event " + batch);
		log.setParams(";0,");
		log.setSrcDevID("sub - Controller 1");
		log.setDeviceID("---");
		return log;
	}

	@Test
	public void eventLogIsWrittenReadFilteredAndDeleted() throws SQLException {
		// Two events share a host and a time and differ only in batch. The third has another host
		// and an earlier time.
		assertTrue(event(0x000D000A, "127.0.0.1", "20261212101500", 1).create());
		assertTrue(event(0x000D000B, "127.0.0.1", "20261212101500", 0).create());
		assertTrue(event(0x00120000, "10.0.0.9", "20261211090000", 0).create());

		// Sorted by time and then batch, the order is the other host's event, then batch 0, then
		// batch 1.
		List all = EventLog.findAll("time,batchNo");
		assertEquals(3, all.size());
		EventLog first = (EventLog)all.get(0);
		// getAttribute formats values for display. The yyyyMMddHHmmss stamp gains slashes and
		// colons, the event ID becomes 0x plus eight hex digits, and type 1 reads "Warning".
		assertEquals("2026/12/11 09:00:00", first.getAttribute("time"));
		assertEquals("0x00120000", first.getAttribute("eventID"));
		assertEquals("Warning", first.getAttribute("eventType"));
		assertEquals("event 0", ((EventLog)all.get(1)).getDescription());

		assertEquals(2, EventLog.findByHost("127.0.0.1", "time").size());
		// The filter is a raw SQL condition. The hex constant is concatenated in its decimal form.
		assertEquals(1, EventLog.findByFilter("eventID=" + 0x000D000B, "time").size());
		assertTrue(EventLog.removeByFilter("host='10.0.0.9'"));
		assertEquals(2, EventLog.findAll("time").size());

		first = (EventLog)EventLog.findAll("time,batchNo").get(0);
		// sendMailTime stays null until it is set. After store() the reloaded row carries a value.
		assertNull(first.getAttribute("sendMailTime"));
		first.setSendMailTime(0L);
		assertTrue(first.store());
		assertNotNull(((EventLog)EventLog.findAll("time,batchNo").get(0)).getSendMailTime());
		assertTrue(first.remove());
		assertTrue(EventLog.removeAll());
		// An empty table gives 0 as the highest ID.
		assertEquals(0, EventLog.getMaxEventLogID());
	}

	/**
	 * Writes two rows past the cap; the test name puts the cap at 500. IDs 1 to 502 are written
	 * and the two oldest are dropped, so the first row left has ID 3. The highest ID stays 502.
	 */
	@Test
	public void eventLogKeepsAtMost500Rows() throws SQLException {
		for (int i = 0; i < EventLog.MAXEVENTLOG + 2; i++)
			assertTrue(event(1, "h", "20261212101500", i).create());
		List all = EventLog.findAll("eventLogID");
		assertEquals(EventLog.MAXEVENTLOG, all.size());
		assertEquals(3, ((EventLog)all.get(0)).getEventLogID());
		assertEquals(502, EventLog.getMaxEventLogID());
	}

	@Test
	public void schedulesAreCreatedFoundAndRemoved() throws SQLException {
		ScheduleData sche = new ScheduleData();
		sche.setRunType(1);
		sche.setMinute(30);
		sche.setHour(2);
		sche.setRaidObject("ld_0_0_0_000");
		sche.setActionName("syncStart");
		sche.setActionXML("<?xml version='1.0' encoding='iso-8859-1'?><action name='syncStart'><attribute name='syncKind' value='1'/></action>");
		assertTrue(sche.create());
		// In the emptied table the first schedule gets ID 1.
		assertEquals(1, sche.getScheduleID());

		ScheduleData found = new ScheduleData();
		assertTrue(found.loadByObjectActName("ld_0_0_0_000", "syncStart"));
		// runType 1 displays as "Period". getSyncKindXML returns the syncKind value taken from the
		// stored action XML.
		assertEquals("Period", found.getAttribute("runType"));
		assertEquals("1", found.getSyncKindXML());
		assertEquals(1, ScheduleData.findByObject("ld_0_0_0_000").size());
		// findLikeObject matches with an SQL LIKE pattern, where % matches any rest.
		assertEquals(1, ScheduleData.findLikeObject("ld_0_0_0%").size());

		assertTrue(sche.remove());
		assertFalse(new ScheduleData().load(1));
		// The row is created again, so removeByObject has something to delete.
		sche.create();
		assertTrue(ScheduleData.removeByObject("ld_0_0_0_000"));
		// findAll may return either null or an empty list when no rows are left, and the test
		// accepts both.
		assertTrue(ScheduleData.findAll() == null || ScheduleData.findAll().isEmpty());
	}

	@Test
	public void eventSubscriptionsAndHostRights() throws SQLException {
		UserHostEventMap map = new UserHostEventMap();
		map.setUserID("admin");
		map.setHost("127.0.0.1");
		map.setEventID(0x000D000A);
		assertTrue(map.create());
		// The test expects the admin subscription even for a different host string.
		assertEquals(1, UserHostEventMap.findByHostIDEventID("another host", 0x000D000A).size());
		assertEquals(1, UserHostEventMap.findByUserID("admin").size());
		assertTrue(new UserHostEventMap().load("admin", "127.0.0.1", 0x000D000A));
		// remove(userID) deletes every subscription of that user.
		assertTrue(UserHostEventMap.remove("admin"));
		assertFalse(new UserHostEventMap().load("admin", "127.0.0.1", 0x000D000A));

		UserHostMap rights = new UserHostMap();
		assertTrue(rights.load("admin", "127.0.0.1"));
		assertEquals(UserHostMap.PERMISSION, rights.getEventNotification());
		// A new object is used, so the fallback value is not left over from the previous load.
		rights = new UserHostMap();
		assertFalse(rights.load("admin", "10.0.0.9"));
		// When no rights row exists, load returns false and the notification right reads
		// NOPERMISSION.
		assertEquals(UserHostMap.NOPERMISSION, rights.getEventNotification());
	}

	@Test
	public void settingsComeFromTheTableOrTheirDefaults() throws SQLException {
		UtilityCfg cfg = new UtilityCfg();
		// With no rows, load() still succeeds and the getters give their defaults. getConfigValue
		// returns null for a name that has no row.
		assertTrue(cfg.load());
		assertEquals("Acme Controller Error", cfg.getEmailSubject());
		assertNull(UtilityCfg.getConfigValue("showSystemEventNotification"));

		sql("insert into UtilityCfg(cfgName,cfgValue) values('eventRefresh','15'),('emailServer','127.0.0.1:2525'),"
			+ "('emailSender','raid@localhost'),('emailSubject','RAID'),('showSystemEventNotification','1')");
		assertTrue(cfg.load());
		// After a reload the values come from the rows, and eventRefresh is parsed from "15" to
		// the int 15.
		assertEquals(15, cfg.getEventRefresh());
		assertEquals("127.0.0.1:2525", cfg.getEmailServer());
		assertEquals("raid@localhost", cfg.getEmailSender());
		assertEquals("RAID", cfg.getEmailSubject());
		assertEquals("1", UtilityCfg.getConfigValue("showSystemEventNotification"));
	}
}
