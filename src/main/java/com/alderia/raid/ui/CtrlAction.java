/*
 * Builds HTML fragments for three controller action panels: lock or unlock, restore to defaults,
 * and firmware flash. Each is a form posting to actCtrlAction.jsp with hidden object, tab, rights
 * and act fields. Each draw method appends to a fresh StringBuffer and returns it for the page to
 * insert. Every panel has a header row whose icon folds a body table by id, followed by that
 * table. Request strings placed in attributes pass through escapeAttr first; the numeric tab and
 * the localized labels from UserBean.getMessage are appended as they are.
 */
package com.alderia.raid.ui;

import com.alderia.raid.Controller;
import com.alderia.shasta.javabean.UserBean;

import org.jdom.Element;

public class CtrlAction {
	
	// Escapes a value for use inside a quoted HTML attribute; null passes through unchanged.
	private static String escapeAttr(String value) {
		// Returning null means the caller's string concatenation writes the four letters null into
		// the attribute, as happens when reqObject or rights is null.
		if ( value==null )
			return null;
		StringBuffer sb = new StringBuffer();
		for ( int i=0;i<value.length();i++ )
		{
			char c=value.charAt(i);
			// Each of the five markup-significant characters becomes an entity and every other
			// character is copied, so a'b<c becomes a&#39;b&lt;c, which cannot end a single-quoted
			// value early.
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
	
	public static StringBuffer drawLock(UserBean userBean,Element currentTab,Controller ctrl,String reqObject,int reqTab,String rights) {
		StringBuffer out = new StringBuffer();
		// The lock owner id alone chooses between the two layouts below; null means the controller
		// is unlocked.
		String lockUsrId=ctrl.getLockUserId();
		out.append("<form name='ctrlLock' method=post action='actCtrlAction.jsp'>");
		// reqObject and rights go through escapeAttr because they sit inside single-quoted
		// attribute values.
		out.append("<input type=hidden name='object' value='"+escapeAttr(reqObject)+"'>");
		out.append("<input type=hidden name='tab' value='"+reqTab+"'>");
		out.append("<input type=hidden name='rights' value='"+escapeAttr(rights)+"'>");
		// act starts empty; whichever enabled button is clicked fills it in before the form
		// submits, which is how the handler tells lock from unlock.
		out.append("<input type=hidden name='act' value=''>");

		out.append("<tr width=100% >");
		out.append("<td bgcolor=#ADBEDA>");
		out.append("<table width=100% cellpadding=0 cellspacing=1 border=0>");
		out.append("<tr width=100% >");
		out.append("<td bgcolor=#ADBEDA>");
		out.append("<table width=100% cellpadding=1 cellspacing=1 border=0>");
		out.append("<tr width=100% class=text3 bgcolor=#ADBEDA>");
		out.append("<td>");
		// The foldTable argument must match the id of the body table further down, lock here, so
		// both have to change together.
		out.append("&nbsp;<img src='images/ball-dn.gif' align=absmiddle style='cursor:pointer' ");
		out.append("onclick=foldTable('lock') name=locki>&nbsp;&nbsp;"+userBean.getMessage("Lock Controller"));
		out.append("</td>");
		out.append("</tr>");
		out.append("</table>");
		out.append("</td>");
		out.append("</tr>");
		out.append("<tr width=100% >");
		out.append("<td bgcolor=#ADBEDA>");
		out.append("<table width=100% cellpadding=2 cellspacing=1 border=0 id=lock>");
		out.append("<tr>");
		out.append("<td>");
		out.append("<table width=100% cellpadding=2 cellspacing=1 border=0 >");
		out.append("<tr>");
		
		if ( lockUsrId==null )
		{
			out.append("<td class=text4 bgcolor=#D8E0EF width='30%'>"+userBean.getMessage("Lock Controller for")+"</td>");
			out.append("<td class=text5 bgcolor=#FFFFFF><select class=selectField name='lockMin'>");
			// Offers lock durations from 1 to 30 minutes, posted as lockMin; the first option, 1,
			// is selected by default.
			for ( int i=1;i<=30;i++ )
				out.append("<option value='"+i+"'>"+i+"</option>");
			out.append("</select>"+userBean.getMessage("Minute(s)")+"</td>");							
		}
		else
		{
			// When locked, the release time is shown instead of the minute picker, so no lockMin
			// field is posted.
			String releaseTime=ctrl.getLockReleaseTime();			
			out.append("<td class=text4 bgcolor=#D8E0EF width='30%'>"+userBean.getMessage("Release Lock Time")+"</td>");
			out.append("<td class=text5 bgcolor=#FFFFFF>"+releaseTime+"</td>");
		}
		
		out.append("</tr>");
		out.append("<tr>");
		out.append("<td bgcolor=#ADBEDA align=center colspan='2'>");

		// Exactly one of the two buttons is enabled: Lock when no owner is set, Unlock when one
		// is. Its onclick writes to document.forms[0], so it reaches this form's act field only
		// when this form is the first on the page.
		out.append("<input class=input-p type=submit name='ctrlLock' value=\""+userBean.getMessage("Lock")+"\" "+(lockUsrId==null?"onclick='JavaScript:document.forms[0].act.value=\"ctrlLock\";'":"disabled")+">");
		out.append("<input class=input-p type=submit name='ctrlUnlock' value=\""+userBean.getMessage("Unlock")+"\" "+(lockUsrId!=null?"onclick='JavaScript:document.forms[0].act.value=\"ctrlUnlock\";'":"disabled")+">");						
		
		out.append("</td>");
		out.append("</tr>");
		out.append("</table>");
		out.append("</td>");
		out.append("</tr>");
		out.append("</form>");
		return out;
	}
	
	public static StringBuffer drawRestore(UserBean userBean,Element currentTab,Controller ctrl,String reqObject,int reqTab,String rights) {
		StringBuffer out = new StringBuffer();
		out.append("<form name='pdIden' method=post action='actCtrlAction.jsp'>");
		out.append("<input type=hidden name='object' value='"+escapeAttr(reqObject)+"'>");
		out.append("<input type=hidden name='tab' value='"+reqTab+"'>");
		out.append("<input type=hidden name='rights' value='"+escapeAttr(rights)+"'>");
		// Unlike the lock panel, act is fixed here, so the single Restore button always posts
		// ctrlRestore.
		out.append("<input type=hidden name='act' value='ctrlRestore'>");
		out.append("<tr width=100% >");
		out.append("<td bgcolor=#ADBEDA>");
		out.append("<table width=100% cellpadding=0 cellspacing=1 border=0>");
		out.append("<tr width=100% >");
		out.append("<td bgcolor=#ADBEDA>");
		out.append("<table width=100% cellpadding=1 cellspacing=1 border=0>");
		out.append("<tr width=100% class=text3 bgcolor=#ADBEDA>");
		out.append("<td>");
		out.append("&nbsp;<img src='images/ball-dn.gif' align=absmiddle style='cursor:pointer' ");
		out.append("onclick=foldTable('ctrlRestore') name=ctrlRestorei>&nbsp;&nbsp;"+userBean.getMessage("Restore"));
		out.append("</td>");
		out.append("</tr>");
		out.append("</table>");
		out.append("</td>");
		out.append("</tr>");
		out.append("<tr width=100%>");
		out.append("<td bgcolor=#ADBEDA>");
		// This id is the target of the foldTable('ctrlRestore') call in the header row above.
		out.append("<table width=100% cellpadding=2 cellspacing=1 border=0 id=ctrlRestore>");
		out.append("<tr class=text4>");						
		out.append("<td bgcolor=#D8E0EF>"+userBean.getMessage("This function will help you to restore to default settings.")+"</td>");
		out.append("</tr>");
		out.append("<tr>");
		out.append("<td bgcolor=#ADBEDA align=center>");
		out.append("<input class=input-p type=submit name='restore' value=\""+userBean.getMessage("Restore")+"\" >");						
		out.append("</td>");
		out.append("</tr>");
		out.append("</table>");
		out.append("</td>");
		out.append("</tr>");
		out.append("</table>");
		out.append("</td>");
		out.append("</tr>");
		out.append("</form>");
		return out;
	}
	
	/**
	 * File upload form: 'act' is already set to flash, and the image travels as the multipart
	 * file field 'flashFile' for Controller.action(String, InputStream).
	 */
	public static StringBuffer drawFlash(UserBean userBean,Element currentTab,Controller ctrl,String reqObject,int reqTab,String rights) {
		StringBuffer out = new StringBuffer();
		// A file input's content is only sent when the form is encoded as multipart/form-data;
		// with the default encoding only the file name would reach the handler.
		out.append("<form name='ctrlFlash' method=post enctype='multipart/form-data' action='actCtrlAction.jsp'>");
		out.append("<input type=hidden name='object' value='"+escapeAttr(reqObject)+"'>");
		out.append("<input type=hidden name='tab' value='"+reqTab+"'>");
		out.append("<input type=hidden name='rights' value='"+escapeAttr(rights)+"'>");
		// act is preset because this panel has only one submit button, so no onclick is needed to
		// choose the action.
		out.append("<input type=hidden name='act' value='flash'>");
		out.append("<tr width=100% >");
		out.append("<td bgcolor=#ADBEDA>");
		out.append("<table width=100% cellpadding=0 cellspacing=1 border=0>");
		out.append("<tr width=100% >");
		out.append("<td bgcolor=#ADBEDA>");
		out.append("<table width=100% cellpadding=1 cellspacing=1 border=0>");
		out.append("<tr width=100% class=text3 bgcolor=#ADBEDA>");
		out.append("<td>");
		out.append("&nbsp;<img src='images/ball-dn.gif' align=absmiddle style='cursor:pointer' ");
		out.append("onclick=foldTable('flash') name=flashi>&nbsp;&nbsp;"+userBean.getMessage("Flash Firmware"));
		out.append("</td>");
		out.append("</tr>");
		out.append("</table>");
		out.append("</td>");
		out.append("</tr>");
		out.append("<tr width=100%>");
		out.append("<td bgcolor=#ADBEDA>");
		out.append("<table width=100% cellpadding=2 cellspacing=1 border=0 id=flash>");
		out.append("<tr class=text4>");
		out.append("<td bgcolor=#D8E0EF colspan='2'>"+userBean.getMessage("This function will help you to update the controller firmware.")+"</td>");
		out.append("</tr>");
		out.append("<tr>");
		out.append("<td class=text4 bgcolor=#D8E0EF width='30%'>"+userBean.getMessage("Firmware Image File")+"</td>");
		out.append("<td class=text5 bgcolor=#FFFFFF><input type=file name='flashFile'></td>");
		out.append("</tr>");
		out.append("<tr>");
		out.append("<td bgcolor=#ADBEDA align=center colspan='2'>");
		out.append("<input class=input-p type=submit name='flash' value=\""+userBean.getMessage("Flash")+"\" >");
		out.append("</td>");
		out.append("</tr>");
		out.append("</table>");
		out.append("</td>");
		out.append("</tr>");
		out.append("</table>");
		out.append("</td>");
		out.append("</tr>");
		out.append("</form>");
		return out;
	}

}
