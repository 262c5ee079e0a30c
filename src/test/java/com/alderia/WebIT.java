/*
 * HTTP tests that sign in as admin before each test, drive the JSP pages with a cookie-keeping
 * client and check the returned HTML for marker texts. Helpers build form posts, run the logical
 * drive wizard, send batches of actions and poll pages until a text appears. Tests that change the
 * device go through these helpers and then undo their changes, some inside finally blocks, so a
 * failed assertion does not leave a disk pulled.
 */
package com.alderia;

import static org.junit.Assert.*;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/**
 * The pages over HTTP, against the application that the build starts in Jetty (port 18080) with
 * the stand-in device. The device's state lasts for the whole run, so each test undoes its
 * changes.
 */
public class WebIT {
	private static final String BASE = "http://localhost:18080/";
	/** The stand-in's list of pulled disks, read at each event poll. */
	private static final Path PULLED = Paths.get("target", "pmsjni", "pulled");
	/**
	 * The cookie manager keeps the session from signIn for the rest of the test; redirects are
	 * followed, so send sees the final page.
	 */
	private HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager())
		.followRedirects(HttpClient.Redirect.NORMAL).build();

	private String send(HttpRequest.Builder request) throws Exception {
		HttpResponse<String> response = http.send(request.build(), HttpResponse.BodyHandlers.ofString());
		// Every page must end at status 200 and contain no "Exception" text; the failure message
		// is the final URI or the body.
		assertEquals(response.uri().toString(), 200, response.statusCode());
		assertFalse(response.body(), response.body().contains("Exception"));
		return response.body();
	}

	private String get(String path) throws Exception {
		return send(HttpRequest.newBuilder(URI.create(BASE + path)));
	}

	/** Posts a form of name, value pairs; a name may come more than once. */
	private String post(String path, String... form) throws Exception {
		StringBuffer body = new StringBuffer();
		// Names sit at even indexes with each value at the next odd index, so form must have an
		// even length; for example, ("a","1 2","a","x") gives a=1+2&a=x.
		for (int i = 0; i < form.length; i += 2)
			body.append(i == 0 ? "" : "&").append(URLEncoder.encode(form[i], StandardCharsets.UTF_8))
				.append('=').append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
		return send(HttpRequest.newBuilder(URI.create(BASE + path))
			.header("Content-Type", "application/x-www-form-urlencoded")
			.POST(HttpRequest.BodyPublishers.ofString(body.toString())));
	}

	@Before
	public void signIn() throws Exception {
		// JUnit makes a new instance and client for each test, so every test starts signed in;
		// "treefrm" is the mark that the signed-in page came back.
		assertTrue(post("login.jsp", "userID", "admin", "password", "admin").contains("treefrm"));
	}

	@Test
	public void signInRefusesAWrongPassword() throws Exception {
		// A fresh client drops the session cookie from signIn, so the pages show the sign-in form
		// again.
		http = HttpClient.newBuilder().cookieHandler(new CookieManager()).followRedirects(HttpClient.Redirect.NORMAL).build();
		assertTrue(get("objMod.jsp?object=sub_0_0").contains("name='password'"));
		assertTrue(post("login.jsp", "userID", "admin", "password", "wrong").contains("Wrong user ID or password."));
		assertTrue(get("main.jsp").contains("name='password'"));
	}

	@Test
	public void drawsTheTreeAndEveryObjectsPage() throws Exception {
		String tree = get("tree.jsp");
		String[][] pages = { { "sub_0_0", "Subsystem" }, { "ctrl_0_0_0", "Controller" }, { "ba_0_0_0", "Battery" },
			{ "pdSet_0_0_0", "Physical Drives" }, { "pd_0_0_0_000", "Physical Drive" }, { "ext_0_0_0_000_000", "Extent" },
			{ "odSet_0_0_0", "Other Devices" }, { "sdSet_0_0_0", "Spare Drives" }, { "ecSet_0_0_0", "Enclosures" },
			{ "ec_0_0_0_000", "Enclosure" }, { "daSet_0_0_0", "Logical Drives" } };
		for (int i = 0; i < pages.length; i++) {
			// Extent ids are not looked for in the tree, but their pages are still opened.
			if (!pages[i][0].startsWith("ext"))
				assertTrue(pages[i][0], tree.contains("id='" + pages[i][0] + "'"));
			String page = get("objMod.jsp?object=" + pages[i][0]);
			assertTrue(pages[i][0], page.contains(pages[i][1]) && page.contains("treeClickOnTreeId('" + pages[i][0] + "')"));
			// Equal piece counts when splitting on "<table" and on "</table>" check that every
			// table opened is also closed.
			assertEquals(pages[i][0], page.split("<table").length, page.split("</table>").length);
		}
		String ld = createLd("5", "000", "001", "002");
		assertTrue(get("objMod.jsp?object=" + ld).contains("LD5"));
		deleteLd(ld);
	}

	@Test
	public void setsAnAttribute() throws Exception {
		String page = post("raidAct.jsp", "object", "ctrl_0_0_0", "tab", "1", "tag", "Settings_Controller Settings",
			"act", "submit", "alias", "Main", "buzzer", "off", "rebuildRate", "2");
		assertTrue(page.contains("Setting(s) Completed Successfully"));
		page = get("objMod.jsp?object=ctrl_0_0_0&tab=1");
		assertTrue(page.contains("value='Main'") && page.contains("name=buzzer >"));
		//a checked box sends its own value before the hidden off
		assertTrue(post("raidAct.jsp", "object", "ctrl_0_0_0", "tab", "1", "tag", "Settings_Controller Settings",
			"act", "submit", "buzzer", "on", "buzzer", "off").contains("Setting(s) Completed Successfully"));
		assertTrue(get("objMod.jsp?object=ctrl_0_0_0&tab=1").contains("name=buzzer checked"));
	}

	/** The wizard's steps on the logical drive set, then Finish; gives the new drive's id. */
	private String createLd(String raidLevel, String... pdIDs) throws Exception {
		String drives = "";
		// For example, "000" and "001" give ext_000_000;ext_001_000.
		for (int i = 0; i < pdIDs.length; i++)
			drives += (i == 0 ? "" : ";") + "ext_" + pdIDs[i] + "_000";
		// Each step posts the answers of the steps before it and checks for a field of the next
		// page.
		assertTrue(get("objMod.jsp?object=daSet_0_0_0&tab=1").contains("name='raidLevel'"));
		assertTrue(post("objMod.jsp?object=daSet_0_0_0&tab=1", "step", "1", "raidLevel", raidLevel).contains("name='driveType'"));
		assertTrue(post("objMod.jsp?object=daSet_0_0_0&tab=1", "step", "2", "raidLevel", raidLevel, "driveType", "255")
			.contains("new PDSetGraphic"));
		assertTrue(post("objMod.jsp?object=daSet_0_0_0&tab=1", "step", "3", "raidLevel", raidLevel, "driveType", "255",
			"arraySize", "0", "physicalDrive", drives, "selectedExts", "" + pdIDs.length).contains("name='arrayName'"));
		assertTrue(post("objMod.jsp?object=daSet_0_0_0&tab=1", "step", "4", "raidLevel", raidLevel, "driveType", "255",
			"arraySize", "0", "arrayName", "LD" + raidLevel, "physicalDrive", drives).contains("actLdWizard.jsp"));
		String page = post("actLdWizard.jsp", "object", "daSet_0_0_0", "tab", "1", "raidLevel", raidLevel, "driveType", "255",
			"arraySize", "0", "arrayName", "LD" + raidLevel, "physicalDrive", drives, "act", "logicalDriveCreateByExtent");
		assertTrue(page.contains("Created Successfully") && page.contains("LD" + raidLevel));
		// The id is read from the link around the drive's name: in object=X'>LD5</a>, the text
		// between the last object= and the match, X, is returned.
		int at = page.indexOf("'>LD" + raidLevel + "</a>");
		return page.substring(page.lastIndexOf("object=", at) + "object=".length(), at);
	}

	@Test
	public void everyWizardStepOpensItsHelpPage() throws Exception {
		// Steps 0 to 4 link to CreateLD1Help through CreateLD5Help, and each help page names its
		// step number.
		for (int step = 0; step < 5; step++) {
			String help = "help.jsp?file=CreateLD" + (step + 1) + "Help";
			assertTrue(help, post("objMod.jsp?object=daSet_0_0_0&tab=1", "step", "" + step, "raidLevel", "1", "driveType", "255")
				.contains(help));
			assertTrue(help, get(help).contains("Step " + (step + 1) + "."));
		}
	}

	private void deleteLd(String ld) throws Exception {
		String page = post("raidAct.jsp", "object", "daSet_0_0_0", "tab", "0", "tag", "Information_Logical Drive List",
			"act", "logicalDriveDelete", "chkbx", ld);
		// The id followed by a quote, as in a link or a value, must be gone from the result.
		assertFalse(page.contains(ld + "'"));
	}

	@Test
	public void createsAndDeletesLogicalDrives() throws Exception {
		//step 3 with no drive group chosen in step 2
		assertTrue(post("objMod.jsp?object=daSet_0_0_0&tab=1", "step", "2", "raidLevel", "5", "driveType", "")
			.contains("new PDSetGraphic"));
		String ld1 = createLd("1", "000", "001");
		String ld0 = createLd("0", "002");
		assertTrue(get("tree.jsp").contains("id='" + ld0 + "'"));
		// chkbx is sent twice, so both drives are deleted in one request.
		String page = post("raidAct.jsp", "object", "daSet_0_0_0", "tab", "0", "tag", "Information_Logical Drive List",
			"act", "logicalDriveDelete", "chkbx", ld1, "chkbx", ld0);
		assertFalse(page.contains("objMod.jsp?object=ld_"));
	}

	@Test
	public void createsAndDeletesASpare() throws Exception {
		String page = post("actSdAction.jsp", "object", "sdSet_0_0_0", "tab", "1", "act", "extentSpare",
			"logicalDrive", "255", "physicalDrive", "ext_003_000");
		assertTrue(page.contains("Created Successfully"));
		// The spare list shows the extent as ext_003*000, and freeing refers to it the same way.
		assertTrue(get("objMod.jsp?object=sdSet_0_0_0").contains("value=ext_003*000"));
		page = post("raidAct.jsp", "object", "sdSet_0_0_0", "tab", "0", "tag", "Information_Spare Drive List",
			"act", "extentFree", "chkbx", "ext_003*000");
		assertFalse(page.contains("value=ext_003*000"));
	}

	@Test
	public void splitsAndMergesAnExtent() throws Exception {
		String page = post("raidAct.jsp", "object", "pd_0_0_0_003", "tab", "1", "tag", "Split Extent_Split",
			"act", "extentSplit", "sizeGB", "100");
		assertTrue(page.contains("Split Successfully"));
		// After a 100 GB split the page shows that much free; merging brings the free space back
		// to 250.05 GB.
		assertTrue(get("objMod.jsp?object=pd_0_0_0_003").contains("Free<br>100.00 GB"));
		page = post("raidAct.jsp", "object", "pd_0_0_0_003", "tab", "2", "tag", "Merge Extents_Merge", "act", "extentDelete");
		assertTrue(page.contains("Merged Successfully"));
		assertTrue(get("objMod.jsp?object=pd_0_0_0_003").contains("Free<br>250.05 GB"));
	}

	private void act(String page, String object, String tab, String... acts) throws Exception {
		for (int i = 0; i < acts.length; i++) {
			// The first word is the act value and the rest are name, value pairs; for example,
			// "syncStart syncKind 0" gives object, tab, act=syncStart, syncKind=0, which is 4 + 3
			// + 1 = 8 entries.
			String[] act = acts[i].split(" ");
			String[] form = new String[4 + act.length + 1];
			form[0] = "object"; form[1] = object; form[2] = "tab"; form[3] = tab; form[4] = "act";
			System.arraycopy(act, 0, form, 5, act.length);
			String out = post(page, form);
			// Lock and unlock acts answer with their own texts instead of the generic success
			// text.
			assertTrue(acts[i], out.contains("Operation Successful") || out.contains("Controller Locked")
				|| out.contains("Controller Unlocked"));
		}
	}

	@Test
	public void everyLogicalDriveActReachesTheDevice() throws Exception {
		String ld = createLd("5", "000", "001", "002");
		act("actLdAction.jsp", ld, "5", "syncStart syncKind 0");
		// Tab 6 shows no progress section after syncKind 0, but it does after syncKind 1 below.
		assertFalse(get("objMod.jsp?object=" + ld + "&tab=6").contains("Redundancy Check Progress"));
		act("actLdAction.jsp", ld, "5", "syncPause", "syncResume", "syncAbort",
			"rebuildStart physicalDrive ext_002_000", "rebuildPause", "rebuildResume", "rebuildAbort", "rebuildRestart", "rebuildAbort",
			"initStart initKind 2", "initPause", "initResume", "initAbort",
			"syncStart syncKind 1");
		assertTrue(get("objMod.jsp?object=" + ld + "&tab=6").contains("Redundancy Check Progress"));
		act("actLdAction.jsp", ld, "6", "syncAbort",
			"migrationStart raidLevel 5 physicalDrive ext_003_000", "migrationPause", "migrationResume");
		// Activating this drive, which is not offline, must report failure.
		assertTrue(post("actLdAction.jsp", "object", ld, "tab", "8", "act", "logicalDriveActivate").contains("Operation Failed"));
		deleteLd(ld);
	}

	@Test
	public void everyPhysicalDriveAndControllerActReachesTheDevice() throws Exception {
		act("actPdAction.jsp", "pd_0_0_0_001", "3", "patrolStart", "patrolPause", "patrolResume", "patrolAbort",
			"identifyStart", "identifyStop");
		act("actPdAction.jsp", "pdSet_0_0_0", "4", "removeDiskMDD chkbx 004");
		act("actCtrlAction.jsp", "ctrl_0_0_0", "3", "ctrlLock lockMin 5", "ctrlUnlock", "ctrlRestore");

		String boundary = "----webpam";
		// The multipart body is written by hand, with CRLF line ends and a closing boundary that
		// ends in --; the file part carries a short text as the image.
		String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"object\"\r\n\r\nctrl_0_0_0\r\n"
			+ "--" + boundary + "\r\nContent-Disposition: form-data; name=\"tab\"\r\n\r\n5\r\n"
			+ "--" + boundary + "\r\nContent-Disposition: form-data; name=\"act\"\r\n\r\nflash\r\n"
			+ "--" + boundary + "\r\nContent-Disposition: form-data; name=\"flashFile\"; filename=\"fw.img\"\r\n"
			+ "Content-Type: application/octet-stream\r\n\r\nIMAGE-1234\r\n--" + boundary + "--\r\n";
		String page = send(HttpRequest.newBuilder(URI.create(BASE + "actCtrlAction.jsp"))
			.header("Content-Type", "multipart/form-data; boundary=" + boundary)
			.POST(HttpRequest.BodyPublishers.ofString(body)));
		assertTrue(page.contains("Flash Completed Successfully"));
	}

	/** Waits up to seconds for the page at path to contain text. */
	private void until(String path, String text, int seconds) throws Exception {
		// Polls every 500 ms, up to seconds * 2 times, then asserts once more so that a timeout
		// fails with the path and text.
		for (int i = 0; i < seconds * 2 && !get(path).contains(text); i++)
			Thread.sleep(500);
		assertTrue(path + ": " + text, get(path).contains(text));
	}

	/** Pulls pdID and waits until its page reads offline, so that the tree holds the pull. */
	private void pull(String pdID) throws Exception {
		// Writing the file replaces its content, so only pdID is pulled.
		Files.write(PULLED, Arrays.asList(pdID));
		until("objMod.jsp?object=pd_0_0_0_" + pdID, "color='red'>Offline", 10);
	}

	/** Puts every pulled disk back and waits until pdID reads online again. */
	private void putBack(String pdID) throws Exception {
		// Deleting the list puts every disk back; a file that is already missing is not an error.
		Files.deleteIfExists(PULLED);
		until("objMod.jsp?object=pd_0_0_0_" + pdID, "class=text5>Functional</td>", 10);
	}

	@Test
	public void activatesALogicalDriveThatAPulledDiskTookOffline() throws Exception {
		String ld = createLd("0", "003");
		// The finally block puts the disk back even when an assertion fails, so later tests find
		// it online.
		try {
			pull("003");
			until("objMod.jsp?object=" + ld, "color='red'>Offline", 10);
			assertTrue(post("actLdAction.jsp", "object", ld, "tab", "8", "act", "logicalDriveActivate").contains("Operation Failed"));
		} finally {
			putBack("003");
		}
		// Putting the disk back does not bring the drive online; only the activation below does
		// that.
		assertTrue(get("objMod.jsp?object=" + ld).contains("color='red'>Offline"));
		act("actLdAction.jsp", ld, "8", "logicalDriveActivate");
		assertTrue(get("objMod.jsp?object=" + ld).contains("color='green'>Functional"));
		deleteLd(ld);
	}

	@Test
	public void rebuildsALogicalDriveThatAPulledDiskDegraded() throws Exception {
		String ld = createLd("1", "000", "001");
		try {
			pull("001");
			until("objMod.jsp?object=" + ld, "color='orange'>Degraded", 10);
		} finally {
			putBack("001");
		}
		// After the pull, the rebuild tab offers the extent on disk 004 as the target.
		assertTrue(get("objMod.jsp?object=" + ld + "&tab=4").contains("axis='ext_004_000'"));
		act("actLdAction.jsp", ld, "4", "rebuildStart physicalDrive ext_004_000");
		// The rebuild is given up to 120 seconds.
		until("objMod.jsp?object=" + ld, "color='green'>Functional", 120);
		assertTrue(get("objMod.jsp?object=pd_0_0_0_004").contains("Assigned&nbsp;LD"));
		deleteLd(ld);
		// Merges disk 004's extents once the drive is deleted, undoing the rebuild's use of that
		// disk.
		post("raidAct.jsp", "object", "pd_0_0_0_004", "tab", "2", "tag", "Merge Extents_Merge", "act", "extentDelete");
	}

	@Test
	public void listsTheOtherDevice() throws Exception {
		assertTrue(get("objMod.jsp?object=odSet_0_0_0").contains("ATAPI DVD-RW 16X"));
		assertTrue(get("objMod.jsp?object=od_0_0_0_005").contains("Other Device Information"));
	}

	@Test
	public void showsTheBadSectorLog() throws Exception {
		String page = get("objMod.jsp?object=pd_0_0_0_002&tab=6");
		assertTrue(page.contains("0x00000000012A4F38") && page.contains("0x000000000A01C2F0"));
	}

	@Test
	public void savesAScheduleAndListsIt() throws Exception {
		String page = post("actPdAction.jsp", "object", "pdSet_0_0_0", "tab", "3", "act", "allPdsMpSche",
			"runType", "1", "byType", "1", "weekHrs", "3", "weekMin", "30", "week", "2");
		assertTrue(page.contains("Schedule Saved"));
		page = get("objMod.jsp?object=ctrl_0_0_0&tab=2");
		int at = page.indexOf("name='scheduleID' value='");
		assertTrue(page, at > 0 && page.contains("Media Patrol"));
		// The id is cut from the value of the first scheduleID field, up to its closing quote.
		String id = page.substring(at + "name='scheduleID' value='".length(), page.indexOf("'", at + "name='scheduleID' value='".length()));
		page = post("actCtrlAction.jsp", "object", "ctrl_0_0_0", "tab", "2", "act", "scheduleDelete", "scheduleID", id);
		// After the delete, the page must list no scheduleID field.
		assertTrue(page.contains("Deleted Successfully") && !page.contains("name='scheduleID'"));
	}
}
