package com.alderia.raid.ui;

import com.alderia.function.PMString;
import com.alderia.raid.Controller;
import com.alderia.raid.Extend;
import com.alderia.raid.PhysicalDrive;
import com.alderia.shasta.javabean.UserBean;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.jdom.Element;

/**
 * Builds the forms of the extent tabs 'extentSplit' and 'extentDelete'. Both post to raidAct.jsp,
 * where PMRaid.processAction runs the generic action of the same name on the chosen physical
 * drive; so the drive choice is the 'object' field itself (pd_host_sub_ctrl_pdID).
 */
public class ExtAction {
	
	// Escapes a value for HTML text or a quoted attribute; null becomes an empty string.
	private static String escapeHtml(String value) {
		if ( value==null )
			return "";
		StringBuffer sb = new StringBuffer();
		for ( int i=0;i<value.length();i++ )
		{
			char c=value.charAt(i);
			switch ( c )
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * The classification whose actionSet runs the action, or null when the actionSet sits on the
	 * tab itself (or there is none), as PMRaid.drawFormStart decides.
	 */
	private static Element getActionClassification(Element currentTab) {
		if ( currentTab.getChild("actionSet")!=null )
			return null;
		Element clsSet=currentTab.getChild("classificationSet");
		if ( clsSet==null )
			return null;
		List allCls=clsSet.getChildren("classification");
		for ( int i=0;i<allCls.size();i++ )
		{
			Element cls=(Element)allCls.get(i);
			if ( cls.getChild("actionSet")!=null )
				return cls;
		}
		return null;
	}
	
	/**
	 * The 'tag' value processAction looks the action up by: "<tab displayName>" or
	 * "<tab displayName>_<classification displayName>".
	 */
	private static String getTag(Element currentTab) {
		String tag=currentTab.getAttributeValue("displayName");
		Element cls=getActionClassification(currentTab);
		if ( cls!=null )
			tag=tag+"_"+cls.getAttributeValue("displayName");
		return tag;
	}
	
	/**
	 * The schema attributes PMRaid.action writes into the action XML: those of the classification
	 * holding the actionSet, else those of every classification of the tab.
	 */
	private static List getActionAttributes(Element currentTab) {
		List allCls=new ArrayList();
		Element cls=getActionClassification(currentTab);
		if ( cls!=null )
			allCls.add(cls);
		else if ( currentTab.getChild("classificationSet")!=null )
			allCls.addAll(currentTab.getChild("classificationSet").getChildren("classification"));
		
		List allAttr=new ArrayList();
		for ( int i=0;i<allCls.size();i++ )
		{
			Element attrSet=((Element)allCls.get(i)).getChild("attributeSet");
			if ( attrSet!=null )
				allAttr.addAll(attrSet.getChildren("attribute"));
		}
		return allAttr;
	}
	
	/**
	 * A drive is split at its last extent. Lists the drives Extend.canBeSplitExtent accepts (all
	 * extents unassigned, fewer than maxExtentPerDisk extents) with the size of that extent, and
	 * one input per schema attribute of the action (e.g. the size of the new extent).
	 */
	public static StringBuffer drawExtentSplit(UserBean userBean,Element currentTab,Controller ctrl,String reqObject,int reqTab,String rights) {
		Hashtable allPd=ctrl.getPhysicalDriveSet().getAllPhysicalDrive();
		List allAdvPd=Extend.canBeSplitExtent(allPd);
		return drawExtentForm(userBean,currentTab,allPd,allAdvPd,reqObject,reqTab,"extSplit","extentSplit",
			"Split Extent","Free Extent Size","No physical drive can be split.","Split");
	}
	
	/**
	 * Merges extent "001" back on the chosen drive. Lists the drives Extend.canBeDeletedExtent
	 * accepts (more than one extent, all unassigned) with their number of extents.
	 */
	public static StringBuffer drawExtentDelete(UserBean userBean,Element currentTab,Controller ctrl,String reqObject,int reqTab,String rights) {
		Hashtable allPd=ctrl.getPhysicalDriveSet().getAllPhysicalDrive();
		List allAdvPd=Extend.canBeDeletedExtent(allPd);
		return drawExtentForm(userBean,currentTab,allPd,allAdvPd,reqObject,reqTab,"extDelete","extentDelete",
			"Merge Extents","Number of Extents","No physical drive can be merged.","Merge");
	}
	
	/**
	 * One radio per qualifying drive, named 'object' with value pd_<host>_<sub>_<ctrl>_<pdID>; the
	 * drive of reqObject (when it is a pd) or else the first one starts checked. Only the split form
	 * draws the schema attributes. The hidden fields tab, tag and act are those of drawFormStart.
	 */
	private static StringBuffer drawExtentForm(UserBean userBean,Element currentTab,Hashtable allPd,List allAdvPd,String reqObject,int reqTab,
			String frmName,String act,String title,String extColumn,String noDriveMsg,String button) {
		StringBuffer out = new StringBuffer();
		boolean isSplit="extentSplit".equals(act);
		
		// reqObject is pdSet_h_s_c or pd_h_s_c_n: the drive ids are built from its host_sub_ctrl part.
		String[] ids=PMString.split(reqObject,'_');
		String cnt=ids[1]+"_"+ids[2]+"_"+ids[3];
		String reqPdID=( "pd".equals(ids[0]) && ids.length>4 )?ids[4]:null;
		
		if ( allAdvPd.size()>0 )
		{
			out.append("<form name='"+frmName+"' method=post action='raidAct.jsp'>");
			out.append("<input type=hidden name='tab' value='"+reqTab+"'>");
			out.append("<input type=hidden name='tag' value='"+escapeHtml(getTag(currentTab))+"'>");
			out.append("<input type=hidden name='act' value='"+act+"'>");
		}

		out.append("<tr width=100% >");
		out.append("<td bgcolor=#ADBEDA>");
		out.append("<table width=100% cellpadding=0 cellspacing=1 border=0>");
		out.append("<tr width=100% >");
		out.append("<td bgcolor=#ADBEDA>");
		out.append("<table width=100% cellpadding=1 cellspacing=1 border=0>");
		out.append("<tr width=100% class=text3 bgcolor=#ADBEDA>");
		out.append("<td>");
		out.append("&nbsp;<img src='images/ball-dn.gif' align=absmiddle style='cursor:pointer' ");
		out.append("onclick=foldTable('"+frmName+"List') name="+frmName+"Listi>&nbsp;&nbsp;"+userBean.getMessage(title));
		out.append("</td>");
		out.append("</tr>");
		out.append("</table>");
		out.append("</td>");
		out.append("</tr>");
		out.append("<tr width=100% >");
		out.append("<td bgcolor=#ADBEDA>");
		out.append("<table width=100% cellpadding=2 cellspacing=1 border=0 id="+frmName+"List>");
		
		if ( allAdvPd.size()==0 )
		{
			out.append("<tr bgcolor=#FFFFFF class=text5><td>"+userBean.getMessage(noDriveMsg)+"</td></tr>");
		}
		else
		{
			out.append("<tr>");
			out.append("<td colspan='2'>");
			out.append("<table width=100% cellpadding=2 cellspacing=1 border=0>");
			out.append("<tr bgcolor=#D8E0EF class=text4b>");
			out.append("<td>"+userBean.getMessage("Select")+"</td>");
			out.append("<td>"+userBean.getMessage("Port No.")+"</td>");
			out.append("<td>"+userBean.getMessage("Capacity")+"</td>");
			out.append("<td>"+userBean.getMessage(extColumn)+"</td>");
			out.append("</tr>");
			
			// The drive of reqObject starts checked when it is listed, else the first drive.
			int checkedIdx=0;
			for ( int i=0;i<allAdvPd.size();i++ )
			{
				if ( ((Hashtable)allAdvPd.get(i)).get("pdID").equals(reqPdID) )
					checkedIdx=i;
			}
			
			for ( int i=0;i<allAdvPd.size();i++ )
			{
				Hashtable advPd=(Hashtable)allAdvPd.get(i);
				String pdID=(String)advPd.get("pdID");
				String extID=(String)advPd.get("extID");
				PhysicalDrive pd=(PhysicalDrive)allPd.get(pdID);
				Hashtable allExt=pd.getExtendSet().getAllExtent();
				
				String extInfo;
				if ( isSplit )
					extInfo=((Extend)allExt.get(extID)).getCapacityWithUnit();
				else
					extInfo=Integer.toString(allExt.size());
				
				out.append("<tr bgcolor="+(i%2==0?"#FFFFFF":"#D8E0EF")+" class=text5>");
				out.append("<td><input type=radio name='object' value='"+escapeHtml("pd_"+cnt+"_"+pdID)+"'"+(i==checkedIdx?" checked":"")+"></td>");
				out.append("<td>"+escapeHtml((String)advPd.get("pdPortNo"))+"</td>");
				out.append("<td>"+escapeHtml((String)advPd.get("pdSize"))+"</td>");
				out.append("<td>"+escapeHtml(extInfo)+"</td>");
				out.append("</tr>");
			}
			out.append("</table>");
			out.append("</td>");
			out.append("</tr>");
			
			if ( isSplit )
			{
				// One input per schema attribute; PMRaid.action reads each by its name.
				List allAttr=getActionAttributes(currentTab);
				for ( int i=0;i<allAttr.size();i++ )
				{
					Element attr=(Element)allAttr.get(i);
					String attrName=attr.getAttributeValue("name");
					Element displayType=attr.getChild("displayType");
					String defaultValue=null;
					String width=null;
					List allItem=new ArrayList();
					if ( displayType!=null )
					{
						defaultValue=displayType.getAttributeValue("defaultValue");
						width=displayType.getAttributeValue("width");
						allItem=displayType.getChildren("item");
					}
					
					out.append("<tr>");
					out.append("<td class=text4 bgcolor=#D8E0EF width='30%'>"+userBean.getMessage(attr.getAttributeValue("displayName"))+"</td>");
					out.append("<td class=text5 bgcolor=#FFFFFF>");
					if ( allItem.size()>0 )
					{
						out.append("<select class=selectField name='"+escapeHtml(attrName)+"'>");
						for ( int j=0;j<allItem.size();j++ )
						{
							Element item=(Element)allItem.get(j);
							String value=item.getAttributeValue("value");
							out.append("<option value='"+escapeHtml(value)+"'"+(value!=null && value.equals(defaultValue)?" selected":"")+">"
								+userBean.getMessage(item.getAttributeValue("displayName"))+"</option>");
						}
						out.append("</select>");
					}
					else if ( width==null || "0".equals(width) )
					{
						out.append("<input class=editField type=text name='"+escapeHtml(attrName)+"' value='"+escapeHtml(defaultValue)+"'>");
					}
					else
					{
						out.append("<input maxlength="+escapeHtml(width)+" size="+escapeHtml(width)+" type=text name='"+escapeHtml(attrName)+"' value='"+escapeHtml(defaultValue)+"'>");
					}
					if ( attr.getChild("description")!=null )
						out.append("&nbsp;"+userBean.getMessage(attr.getChild("description").getValue()));
					out.append("</td>");
					out.append("</tr>");
				}
			}
			
			out.append("<tr>");
			out.append("<td bgcolor=#ADBEDA align=center colspan='2'>");
			out.append("<input class=input-p type=submit value=\""+userBean.getMessage(button)+"\">");
			out.append("</td>");
			out.append("</tr>");
		}
		
		out.append("</table>");
		out.append("</td>");
		out.append("</tr>");
		out.append("</table>");
		out.append("</td>");
		out.append("</tr>");
		if ( allAdvPd.size()>0 )
			out.append("</form>");
		return out;
	}

}
