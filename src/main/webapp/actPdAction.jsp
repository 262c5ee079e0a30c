<%-- Target of the PdAction forms: media patrol and locate on a physical drive, their schedules
     (patrolSche on a drive, allPdsMpSche on the physical drive set) and JBOD creation
     (removeDiskMDD on each drive id of chkbx). --%>
<%@ include file="/WEB-INF/jspf/raid.jspf" %>
<%
	String act = req.getString("act", "");
	List acts = Arrays.asList(new String[] { "patrolStart", "patrolPause", "patrolResume", "patrolAbort",
		"identifyStart", "identifyStop", "patrolSche", "allPdsMpSche" });
	if (obj != null && buildError == null) {
		if (act.equals("removeDiskMDD") && ctrl != null) {
			String[] pdIDs = request.getParameterValues("chkbx");
			String xml = actionXML(act, values(req, NO_ATTRIBUTES));
			msg = pdIDs == null ? "1,Please select at least 1 drive." : DONE;
			for (int i = 0; pdIDs != null && i < pdIDs.length && msg.startsWith("0"); i++) {
				PhysicalDrive pd = (PhysicalDrive)ctrl.getPhysicalDriveSet().getAllPhysicalDrive().get(pdIDs[i]);
				if (pd == null || pd.action(act, xml) != 0)
					msg = FAILED;
			}
		} else {
			String start = act.endsWith("Sche") ? "patrolStart" : null;
			msg = acts.contains(act) ? run(obj, req, object, act, start, NO_ATTRIBUTES) : UNKNOWN;
		}
		if (msg.startsWith("0"))
			out.print(changed(sub));
	}
	out.print(draw(obj, userBean, object, tab, rights, msg, req, buildError));
%>
