<%-- The frameset: the object tree (frame treefrm) beside the object pages (frame objfrm). --%>
<%@ include file="/WEB-INF/jspf/raid.jspf" %>
<html>
<head>
<title><%= com.alderia.PreCondition.APP_NAME %></title>
<meta http-equiv=Content-Type content='text/html; charset=utf-8'>
</head>
<frameset cols='260,*'>
<frame name='treefrm' src='tree.jsp'>
<frame name='objfrm' src='objMod.jsp?object=<%= html(firstSubsystem(hostSet)) %>'>
</frameset>
</html>
