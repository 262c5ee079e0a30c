<%-- Finish of the create-logical-drive wizard (LdWizard) on the logical drive set: the
     logicalDriveCreateByExtent action with raidLevel, arrayName, arraySize, one attribute per
     attribute of the schema's ldCreate tab (a disabled select is not posted: its defaultValue
     is sent) and the physicalDrive extents. --%>
<%@ include file="/WEB-INF/jspf/raid.jspf" %>
<%
	String act = "logicalDriveCreateByExtent";
	if (obj != null && buildError == null) {
		Map values = values(req, new String[] { "raidLevel", "arrayName", "arraySize" });
		boolean sized = req.getDouble("arraySize", 0) != 0;
		Element tabSet = schemaOf(obj, "daSet") == null ? null : schemaOf(obj, "daSet").getChild("tabSet");
		List allTab = tabSet == null ? new ArrayList() : tabSet.getChildren("tab");
		for (int i = 0; i < allTab.size(); i++) {
			Element ldCreate = (Element)allTab.get(i);
			if (!"ldCreate".equals(ldCreate.getAttributeValue("name")) || ldCreate.getChild("attributeSet") == null)
				continue;
			List allAttr = ldCreate.getChild("attributeSet").getChildren("attribute");
			for (int j = 0; j < allAttr.size(); j++) {
				Element attr = (Element)allAttr.get(j);
				String name = attr.getAttributeValue("name");
				String dflt = "gigabyteBoundary".equals(name) && sized ? "0" : attr.getAttributeValue("defaultValue");
				values.put(name, req.getString(name, dflt == null ? "" : dflt));
			}
		}
		values.put("physicalDrive", req.getString("physicalDrive", ""));
		if (!(obj instanceof ArraySet)) {
			msg = UNKNOWN;
		} else if (req.getString("physicalDrive", "").length() == 0) {
			msg = "1,Please select at least 1 drive.";
		} else if (obj.action(act, actionXML(act, values)) == 0) {
			msg = "0,Created Successfully";
			tab = 0;
			out.print(changed(sub));
		} else {
			msg = "1,Creation Failed. Check your parameters and try again.";
		}
	}
	out.print(draw(obj, userBean, object, tab, rights, msg, req, buildError));
%>
