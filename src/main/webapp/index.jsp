<%-- Welcome page: the frameset, which sends a visitor without a signed-in session to login.jsp. --%>
<%@ page session="false" %><% response.sendRedirect("main.jsp"); %>
