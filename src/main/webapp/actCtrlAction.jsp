<%-- Target of the CtrlAction and DBView forms: lock/unlock the controller (lockMin minutes),
     restore its defaults, flash its firmware (multipart file flashFile; see web.xml) and delete
     the schedules of scheduleID. --%>
<%@ include file="/WEB-INF/jspf/raid.jspf" %>
<%
	String act = req.getString("act", "");
	if (obj != null && buildError == null) {
		if (ctrl == null) {
			msg = FAILED;
		} else if (act.equals("ctrlLock") || act.equals("ctrlUnlock")) {
			int minutes = act.equals("ctrlLock") ? req.getInt("lockMin", 0) : 0;
			if (act.equals("ctrlLock") && (minutes < 1 || minutes > 30)) {
				msg = FAILED;
			} else {
				ctrl.setLock(minutes, userBean.getUserID());
				msg = act.equals("ctrlLock") ? "0,Controller Locked" : "0,Controller Unlocked";
			}
		} else if (act.equals("ctrlRestore")) {
			msg = ctrl.action("ctrlRestore", "") == 0 ? DONE : FAILED;
		} else if (act.equals("scheduleDelete")) {
			String[] ids = request.getParameterValues("scheduleID");
			msg = ids == null ? "1,No schedule selected." : "0,Deleted Successfully";
			try {
				for (int i = 0; ids != null && i < ids.length; i++)
					ScheduleData.remove(Integer.parseInt(ids[i]));
			} catch (Exception e) {
				System.out.println("scheduleDelete: " + e.toString());
				msg = "1,Deletion Failed";
			}
		} else if (act.equals("flash")) {
			try {
				javax.servlet.http.Part part = request.getPart("flashFile");
				if (part == null || part.getSize() == 0) {
					msg = "1,Please select a firmware image file.";
				} else {
					java.io.InputStream in = part.getInputStream();
					try {
						msg = ctrl.action("flash", in) == 0 ? "0,Flash Completed Successfully" : "1,Flash Failed";
					} finally {
						in.close();
						part.delete();
					}
				}
			} catch (Exception e) {
				System.out.println("flash: " + e.toString());
				msg = "1,Flash Failed";
			}
		} else {
			msg = UNKNOWN;
		}
		if (msg.startsWith("0"))
			out.print(changed(sub));
	}
	out.print(draw(obj, userBean, object, tab, rights, msg, req, buildError));
%>
