<%-- Shows the help file named by "file" (default Help): <PreCondition.HELP_DIR><file>.html under
     the web application. Only names of letters, digits, '_' and '-' are read. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="false" trimDirectiveWhitespaces="true"
    import="java.io.*,com.alderia.PreCondition" %><%
	String file = request.getParameter("file");
	if (file == null || file.length() == 0)
		file = "Help";
	InputStream in = file.matches("[A-Za-z0-9_-]+")
		? application.getResourceAsStream("/" + PreCondition.HELP_DIR + file + ".html") : null;
	if (in == null) {
		response.setStatus(HttpServletResponse.SC_NOT_FOUND);
%>
<html>
<head><title>Help</title><meta http-equiv=Content-Type content='text/html; charset=utf-8'></head>
<body><p>There is no help for this page.</p></body>
</html>
<%
	} else {
		Reader reader = new InputStreamReader(in, "UTF-8");
		try {
			char[] buf = new char[8192];
			for (int n; (n = reader.read(buf)) > 0; )
				out.write(buf, 0, n);
		} finally {
			reader.close();
		}
	}
%>
