package com.alderia.raid.ui;

import com.alderia.function.PMString;
import com.alderia.raid.Controller;
import com.alderia.raid.PMRaid;
import com.alderia.shasta.dba.ScheduleData;
import com.alderia.shasta.javabean.UserBean;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

/**
 * Builds the schedule list of an object (tab 'ctrlSchedule'); the delete form posts to
 * actCtrlAction.jsp.
 */
public class DBView {
	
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
	 * Reads the schedules of reqObject. With withChildren on a controller, every schedule whose
	 * object id carries the same host_sub_ctrl part (ctrl_h_s_c, pdSet_h_s_c, pd_h_s_c_n,
	 * ld_h_s_c_n, ...) is read too.
	 */
	private static List findSchedules(PMRaid obj,String reqObject,boolean withChildren) throws SQLException {
		if ( !withChildren || !(obj instanceof Controller) )
			return ScheduleData.findByObject(reqObject);
		
		String[] ids=PMString.split(reqObject,'_');
		if ( ids.length<4 )
			return ScheduleData.findByObject(reqObject);
		
		// LIKE narrows the rows; '_' is a LIKE wildcard, so each row is checked again exactly.
		List allSche=ScheduleData.findLikeObject("%_"+ids[1]+"_"+ids[2]+"_"+ids[3]+"%");
		List result=new ArrayList();
		for ( int i=0;i<allSche.size();i++ )
		{
			ScheduleData sche=(ScheduleData)allSche.get(i);
			String raidObject=sche.getRaidObject();
			if ( raidObject==null )
				continue;
			String[] scheIds=PMString.split(raidObject,'_');
			if ( scheIds.length>=4 && ids[1].equals(scheIds[1]) && ids[2].equals(scheIds[2]) && ids[3].equals(scheIds[3]) )
				result.add(sche);
		}
		return result;
	}
	
	/**
	 * Names the object of a schedule: the schema displayName of its type (objectSet/<type>),
	 * followed by the ids after host_sub_ctrl, e.g. "Logical Drive 3".
	 */
	private static String objectName(UserBean userBean,PMRaid obj,String raidObject) {
		String[] ids=PMString.split(raidObject,'_');
		if ( ids.length==0 )
			return raidObject;
		String name=ids[0];
		Element rootTag=obj.getRootTag();
		if ( rootTag!=null && rootTag.getChild("objectSet")!=null )
		{
			Element objTag=rootTag.getChild("objectSet").getChild(ids[0]);
			if ( objTag!=null && objTag.getAttributeValue("displayName")!=null )
				name=userBean.getMessage(objTag.getAttributeValue("displayName"));
		}
		for ( int i=4;i<ids.length;i++ )
			name=name+" "+ids[i];
		return name;
	}
	
	/**
	 * Lists the schedules of the object, one row each: object (only with withChildren), action,
	 * run type, time, day of week, day, month and year. With canDelete each row gets a checkbox
	 * 'scheduleID' and the form posts act=scheduleDelete to actCtrlAction.jsp.
	 */
	public static StringBuffer drawSchedule(UserBean userBean,Element currentTab,PMRaid obj,String reqObject,int reqTab,String rights,boolean withChildren,boolean canDelete) {
		StringBuffer out = new StringBuffer();
		
		List allSche=null;
		String errMsg=null;
		try
		{
			allSche=findSchedules(obj,reqObject,withChildren);
		}
		catch ( SQLException e )
		{
			System.out.println("DBView read schedules error: "+e.toString());
			errMsg=userBean.getMessage("Failed to read the schedules.");
		}
		
		// The form and its checkbox column are drawn only when there is a row to delete.
		boolean hasDelete=canDelete && allSche!=null && allSche.size()>0;
		
		if ( hasDelete )
		{
			out.append("<form name='ctrlSchedule' method=post action='actCtrlAction.jsp'>");
			out.append("<input type=hidden name='object' value='"+escapeHtml(reqObject)+"'>");
			out.append("<input type=hidden name='tab' value='"+reqTab+"'>");
			out.append("<input type=hidden name='rights' value='"+escapeHtml(rights)+"'>");
			out.append("<input type=hidden name='act' value='scheduleDelete'>");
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
		out.append("onclick=foldTable('scheList') name=scheListi>&nbsp;&nbsp;"+userBean.getMessage("Schedule List"));
		out.append("</td>");
		out.append("</tr>");
		out.append("</table>");
		out.append("</td>");
		out.append("</tr>");
		out.append("<tr width=100% >");
		out.append("<td bgcolor=#ADBEDA>");
		out.append("<table width=100% cellpadding=2 cellspacing=1 border=0 id=scheList>");
		
		if ( errMsg!=null )
		{
			out.append("<tr bgcolor=#FFFFFF class=text5><td>"+errMsg+"</td></tr>");
		}
		else if ( allSche.size()==0 )
		{
			out.append("<tr bgcolor=#FFFFFF class=text5><td>"+userBean.getMessage("No schedule available.")+"</td></tr>");
		}
		else
		{
			out.append("<tr bgcolor=#D8E0EF class=text4b>");
			if ( hasDelete )
				out.append("<td>"+userBean.getMessage("Select")+"</td>");
			if ( withChildren )
				out.append("<td>"+userBean.getMessage("Object")+"</td>");
			out.append("<td>"+userBean.getMessage("Action")+"</td>");
			out.append("<td>"+userBean.getMessage("Run Type")+"</td>");
			out.append("<td>"+userBean.getMessage("Time")+"</td>");
			out.append("<td>"+userBean.getMessage("Day of Week")+"</td>");
			out.append("<td>"+userBean.getMessage("Day")+"</td>");
			out.append("<td>"+userBean.getMessage("Month")+"</td>");
			out.append("<td>"+userBean.getMessage("Year")+"</td>");
			out.append("</tr>");
			
			for ( int i=0;i<allSche.size();i++ )
			{
				ScheduleData sche=(ScheduleData)allSche.get(i);
				
				// hh:mm, or "None" when the hour or the minute is not set.
				String hour=sche.getAttribute("hour");
				String minute=sche.getAttribute("minute");
				String time;
				if ( "None".equals(hour) || "None".equals(minute) )
					time=userBean.getMessage("None");
				else
					time=hour+":"+(minute.length()<2?"0"+minute:minute);
				
				// Rows alternate white and light blue, starting white at index 0.
				out.append("<tr bgcolor="+(i%2==0?"#FFFFFF":"#D8E0EF")+" class=text5>");
				if ( hasDelete )
					out.append("<td><input type=checkBox name='scheduleID' value='"+sche.getScheduleID()+"'></td>");
				if ( withChildren )
					out.append("<td>"+escapeHtml(objectName(userBean,obj,sche.getRaidObject()))+"</td>");
				out.append("<td>"+escapeHtml(userBean.getMessage(sche.getAttribute("actionName")))+"</td>");
				out.append("<td>"+escapeHtml(userBean.getMessage(sche.getAttribute("runType")))+"</td>");
				out.append("<td>"+escapeHtml(time)+"</td>");
				out.append("<td>"+escapeHtml(userBean.getMessage(sche.getAttribute("week")))+"</td>");
				out.append("<td>"+escapeHtml(userBean.getMessage(sche.getAttribute("day")))+"</td>");
				out.append("<td>"+escapeHtml(userBean.getMessage(sche.getAttribute("month")))+"</td>");
				out.append("<td>"+escapeHtml(userBean.getMessage(sche.getAttribute("year")))+"</td>");
				out.append("</tr>");
			}
			
			if ( hasDelete )
			{
				int colCnt=8+(withChildren?1:0);
				out.append("<tr>");
				out.append("<td bgcolor=#ADBEDA align=center colspan='"+colCnt+"'>");
				out.append("<input class=input-p type=submit name='scheduleDelete' value=\""+userBean.getMessage("Delete")+"\">");
				out.append("</td>");
				out.append("</tr>");
			}
		}
		
		out.append("</table>");
		out.append("</td>");
		out.append("</tr>");
		out.append("</table>");
		out.append("</td>");
		out.append("</tr>");
		if ( hasDelete )
			out.append("</form>");
		return out;
	}

}
