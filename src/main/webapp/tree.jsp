<%-- The tree frame: one link per discovered object, its element id the object id. --%>
<%@ include file="/WEB-INF/jspf/raid.jspf" %>
<html>
<head>
<title></title>
<meta http-equiv=Content-Type content='text/html; charset=utf-8'>
<link rel='stylesheet' href='css/main.css' type='text/css'>
</head>
<body class=text5>
<%= tree(hostSet, userBean) %>
</body>
</html>
