<%-- Target of the schema's generic forms (setAttribute and action): PMRaid.processAction does the
     change and draws the page again. --%>
<%@ include file="/WEB-INF/jspf/raid.jspf" %>
<%
	String result = null;
	if (obj != null && buildError == null) {
		try {
			result = obj.processAction(userBean, req, rights).toString();
		} catch (Exception e) {
			e.printStackTrace();
			msg = "1," + e.toString();
		}
	}
	out.print(result != null ? result : draw(obj, userBean, object, tab, rights, msg, req, buildError));
%>
