<%-- Target of the SdAction form: makes each extent of physicalDrive ("ext_<pd>_<ext>;...") a spare
     (global for logicalDrive 255, else dedicated to that logical drive), as PMRaid.action does
     for extentSpare. --%>
<%@ include file="/WEB-INF/jspf/raid.jspf" %>
<%
	String act = req.getString("act", "");
	if (obj != null && buildError == null) {
		if (act.equals("extentSpare") && ctrl != null) {
			String xml = actionXML(act, values(req, new String[] { "logicalDrive", "physicalDrive" }));
			String[] exts = PMString.split(req.getString("physicalDrive", ""), ';');
			msg = exts.length == 0 ? "1,Please select at least 1 drive." : "0,Created Successfully";
			for (int i = 0; i < exts.length && msg.startsWith("0"); i++) {
				String[] ids = PMString.split(exts[i], '_');
				PhysicalDrive pd = ids.length != 3 ? null : (PhysicalDrive)ctrl.getPhysicalDriveSet().getAllPhysicalDrive().get(ids[1]);
				Extend ext = pd == null ? null : (Extend)pd.getExtendSet().getAllExtent().get(ids[2]);
				if (ext == null || ext.action(act, xml) != 0)
					msg = "1,Creation Failed. Check your parameters and try again.";
			}
		} else {
			msg = UNKNOWN;
		}
		if (msg.startsWith("0"))
			out.print(changed(sub));
	}
	out.print(draw(obj, userBean, object, tab, rights, msg, req, buildError));
%>
