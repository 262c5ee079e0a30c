<%-- The sign-in page. A user whose password UserData accepts gets the session's userBean with
     the rights UserHostMap gives on the local host (host "0"); the user admin has them all. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="false"
    import="com.alderia.PreCondition,com.alderia.raid.Host,com.alderia.shasta.dba.*,com.alderia.shasta.javabean.*" %><%!
	/** "<creation>_<deletion>_<maintenance>_<eventNotification>" of userID on the local host. */
	static String rights(ServletContext application, String userID) {
		if ("admin".equals(userID))
			return "1_1_1_1";
		try {
			ProductBean productBean = (ProductBean)application.getAttribute("productBean");
			Host host = (Host)productBean.getHostSet().getAllHost().get("0");
			UserHostMap map = new UserHostMap();
			if (!map.load(userID, host.getHostAddress()))
				return "0_0_0_0";
			return map.getCreation() + "_" + map.getDeletion() + "_" + map.getMaintenance() + "_" + map.getEventNotification();
		} catch (RuntimeException | LinkageError e) {
			System.out.println("rights of " + userID + ": " + e.toString());
			return "0_0_0_0";
		}
	}
%><%
	request.setCharacterEncoding("UTF-8");
	String error = null;
	if ("POST".equals(request.getMethod())) {
		String userID = request.getParameter("userID");
		String password = request.getParameter("password");
		UserData user = new UserData();
		if (userID != null && password != null && user.load(userID, password)) {
			UserBean userBean = new UserBean();
			userBean.setUserID(user.getUserID());
			userBean.setRights(rights(application, user.getUserID()));
			HttpSession old = request.getSession(false);
			if (old != null)
				old.invalidate();
			request.getSession(true).setAttribute("userBean", userBean);
			response.sendRedirect("main.jsp");
			return;
		}
		System.out.println("sign-in of " + userID + " refused: " + user.getErrorMsg());
		error = "Wrong user ID or password.";
	}
%>
<html>
<head>
<title><%= PreCondition.APP_NAME %></title>
<meta http-equiv=Content-Type content='text/html; charset=utf-8'>
<link rel='stylesheet' href='css/main.css' type='text/css'>
<script type='text/javascript'>if ( top != self ) top.location.href = 'login.jsp';</script>
</head>
<body>
<form name='login' method='post' action='login.jsp'>
<table align=center cellpadding=4>
<tr><td colspan=2 class=text1><%= PreCondition.APP_NAME %></td></tr>
<% if (error != null) { %><tr><td colspan=2 class=text5 style='color:#FFFFFF;background:#FF0033'><%= error %></td></tr><% } %>
<tr><td class=text4>User ID</td><td><input type='text' name='userID' size=20 maxlength=64></td></tr>
<tr><td class=text4>Password</td><td><input type='password' name='password' size=20 maxlength=64></td></tr>
<tr><td colspan=2 align=center><input class=input-p type='submit' value='Sign In'></td></tr>
</table>
</form>
</body>
</html>
