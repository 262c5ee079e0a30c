<%-- The object page: draws the object of "object" at tab "tab" (PMRaid.drawHTML). --%>
<%@ include file="/WEB-INF/jspf/raid.jspf" %>
<%= draw(obj, userBean, object, tab, rights, msg, req, buildError) %>
