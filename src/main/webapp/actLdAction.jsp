<%-- Target of the LdAction forms: logical drive activities (start, pause, resume, abort, restart),
     activation and their schedules (migrationSche, rebuildSche, syncSche on a logical drive,
     allLdsSyncSche on the logical drive set). --%>
<%@ include file="/WEB-INF/jspf/raid.jspf" %>
<%
	String act = req.getString("act", "");
	String[] attrs = NO_ATTRIBUTES;
	if (act.equals("migrationStart") || act.equals("migrationSche"))
		attrs = new String[] { "raidLevel", "parityCount", "physicalDrive" };
	else if (act.equals("rebuildStart") || act.equals("rebuildSche"))
		attrs = new String[] { "physicalDrive" };
	else if (act.equals("syncStart") || act.equals("syncSche") || act.equals("allLdsSyncSche"))
		attrs = new String[] { "syncKind" };
	else if (act.equals("initStart"))
		attrs = new String[] { "initKind" };
	String start = act.equals("allLdsSyncSche") ? "syncStart" : act.endsWith("Sche") ? act.replaceAll("Sche$", "Start") : null;
	List acts = Arrays.asList(new String[] { "migrationStart", "migrationPause", "migrationResume", "migrationSche",
		"rebuildStart", "rebuildPause", "rebuildResume", "rebuildAbort", "rebuildRestart", "rebuildSche",
		"syncStart", "syncPause", "syncResume", "syncAbort", "syncSche", "allLdsSyncSche",
		"initStart", "initPause", "initResume", "initAbort", "logicalDriveActivate" });
	if (obj != null && buildError == null) {
		msg = acts.contains(act) ? run(obj, req, object, act, start, attrs) : UNKNOWN;
		if (msg.startsWith("0"))
			out.print(changed(sub));
	}
	out.print(draw(obj, userBean, object, tab, rights, msg, req, buildError));
%>
