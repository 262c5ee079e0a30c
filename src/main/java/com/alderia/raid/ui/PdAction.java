/*
 * Builds HTML fragments, returned as StringBuffers, for the action tabs of a physical-drive page:
 * a schedule editor for all drives, a checkbox list of idle drives, patrol progress or start
 * controls, a bad-sector log table and locate-drive buttons. All but the bad-sector and
 * schedule-body methods wrap their output in a form that posts to actPdAction.jsp with hidden
 * object, tab, rights and act fields, and client script fills act before submitting.
 * drawScheduleByPeriod is shared by drawScheduleAllMP and drawPatrol: it loads any stored schedule
 * through ScheduleData, pre-selects the matching controls, and emits script that finds the
 * caller's form by name. The caller must therefore pass the name of the enclosing form, and that
 * form must contain an act field. htmlEncode and urlEncode escape request values before they are
 * placed into attributes or script URLs.
 */
package com.alderia.raid.ui;

import com.alderia.raid.Controller;
import com.alderia.raid.LogicalDrive;
import com.alderia.raid.PhysicalDrive;
import com.alderia.shasta.dba.ScheduleData;
import com.alderia.shasta.javabean.UserBean;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class PdAction {

	/**
	 * Wraps the shared schedule editor in a form named allPdsMp. The same name is passed to
	 * drawScheduleByPeriod, whose script finds the form with getElementsByName, so the two strings
	 * must change together. The stored schedule is looked up by reqObject plus the action name
	 * patrolStart. On submit, check() writes allPdsMpSche into the empty act field.
	 */
	public static StringBuffer drawScheduleAllMP( UserBean userBean, Element currentTab, Controller ctrl, String reqObject, int reqTab, String rights )
	{
		StringBuffer out = new StringBuffer();
		
		out.append( "<form name='allPdsMp' method=post action='actPdAction.jsp'>" );
		// These values sit inside single-quoted attribute values, so they are HTML-escaped; a
		// quote in reqObject becomes &#39; and cannot end the attribute early.
		out.append( "<input type=hidden name='object' value='" + htmlEncode( reqObject ) + "'>" );
		out.append( "<input type=hidden name='tab' value='" + reqTab + "'>" );
		out.append( "<input type=hidden name='rights' value='" + htmlEncode( rights ) + "'>" );
		// act starts empty because the schedule script's check() sets it just before it calls
		// submit().
		out.append( "<input type=hidden name='act' value=''>" );
		
		///---- Patrol start section ----------------------
		out.append( "<tr width=100% >" );
		out.append( "<td bgcolor=#ADBEDA>" );
		out.append( "<table width=100% cellpadding=0 cellspacing=1 border=0>" );
		out.append( "<tr width=100% >" );
		out.append( "<td bgcolor=#ADBEDA>" );
		out.append( "<table width=100% cellpadding=1 cellspacing=1 border=0>" );
		out.append( "<tr width=100% class=text3 bgcolor=#ADBEDA>" );
		out.append( "<td>" );
		out.append( "&nbsp;<img src='images/ball-dn.gif' align=absmiddle style='cursor:pointer' " );
		// The foldTable argument matches the id of the table emitted below (allPdsMPSched), and
		// the image name is that id plus 'i', the same pairing every fold header in this class
		// uses, so a rename must touch all three.
		out.append( "onclick=foldTable('allPdsMPSched') name=allPdsMPSchedi>&nbsp;&nbsp;" + userBean.getMessage("Schedule") );
		out.append( "</td>" );
		out.append( "</tr>" );
		out.append( "</table>" );
		out.append( "</td>" );
		out.append( "</tr>" );
		out.append( "<tr width=100% >" );
		out.append( "<td bgcolor=#ADBEDA>" );
		out.append( "<table width=100% cellpadding=2 cellspacing=1 border=0 id=allPdsMPSched>" );
		// The arguments are the form name for the script lookup, the schedule key (object plus
		// patrolStart) and the act value that check() will post.
		out.append( PdAction.drawScheduleByPeriod( userBean, "allPdsMp", reqObject, "patrolStart", "allPdsMpSche" ) );
		
		out.append( "</table>" );
		out.append( "</td>" );
		out.append( "</tr>" );
		
		out.append( "</form>" );
		
		return out;
	}
	
	/**
	 * Lists the drives returned by LogicalDrive.getAdvailableIdlePhysicalDrive as checkboxes in
	 * the form frmCreatJBOD. When the list is empty, the only output is a script that sends the
	 * browser to tab 0 of objMod.jsp, and no form is drawn. On submit, each checked drive
	 * contributes its ID under the shared name chkbx.
	 */
	public static StringBuffer drawCreatJBOD( UserBean userBean, Element currentTab, Controller ctrl, String reqObject, int reqTab, String rights )
	{
		StringBuffer out = new StringBuffer();
		
		List allAdvPd = LogicalDrive.getAdvailableIdlePhysicalDrive( ctrl );
		// With nothing to select, the redirect takes the place of an empty table, and the early
		// return keeps the form markup out of the output.
		if ( allAdvPd.size() == 0 )
		{
			out.append( "<script type='text/javascript'>" );
			// reqObject goes into a query string inside a script string, so it is URL-encoded; for
			// example a space becomes '+' and '&' becomes %26, which keeps it from starting a new
			// parameter.
			out.append( "location.href='objMod.jsp?object=" + urlEncode( reqObject ) + "&tab=0';" );
			out.append( "</script>" );
			return out;
		}
		
		PhysicalDrive advPd;
		String pdID;
		String pdPortNo;
		String pdSize;
		
		String folderID = "fldPdList";

		out.append( "<form name='frmCreatJBOD' method=post action='actPdAction.jsp'>" );
		out.append( "<input type=hidden name='object' value='" + htmlEncode( reqObject ) + "'>" );
		out.append( "<input type=hidden name='tab' value='" + reqTab + "'>" );
		out.append( "<input type=hidden name='rights' value='" + htmlEncode( rights ) + "'>" );
		// act is fixed here and nothing in this method changes it, so every submit posts
		// act=removeDiskMDD along with the submit button's name createJBOD.
		out.append( "<input type=hidden name='act' value='removeDiskMDD'>" );
		
		out.append( "<tr width=100% >" );
		out.append( "<td bgcolor=#ADBEDA>" );
		out.append( "<table width=100% cellpadding=1 cellspacing=1 border=0>" );
		out.append( "<tr width=100% class=text3 bgcolor=#ADBEDA>" );
		out.append( "<td>" );
		out.append( "&nbsp;<img src='images/ball-dn.gif' align=absmiddle style='cursor:pointer' " );
		out.append( "onclick=foldTable('" + folderID + "') name=" + folderID + "i>&nbsp;&nbsp;" + userBean.getMessage("Physical Drive List") );
		out.append( "</td>" );
		out.append( "</tr>" );
		out.append( "</table>" );
		out.append( "</td>" );
		out.append( "</tr>" );
		
		out.append( "<tr width=100% >" );
		out.append( "<td bgcolor=#ADBEDA>" );
		out.append( "<table width=100% cellpadding=2 cellspacing=1 border=0 id=" + folderID + ">" );
		
		out.append( "<tr bgcolor=#D8E0EF class=text4b>" );
		out.append( "<td>" + userBean.getMessage("Select") + "</td>" );
		out.append( "<td>" + userBean.getMessage("Port No.") + "</td>" );
		out.append( "<td>" + userBean.getMessage("Capacity") + "</td>" );
		out.append( "</tr>" );
		
		// Each drive gets one row, and the background alternates by index: even i is #FFFFFF and
		// odd i is #D8E0EF, so the first drive (i=0) is white and the second is #D8E0EF.
		for ( int i=0; i<allAdvPd.size(); i++ ) {
			advPd = (PhysicalDrive)allAdvPd.get(i);
			pdID = advPd.getPdID();
			// The port comes from the raw portNumber attribute, while the capacity is the string
			// PhysicalDrive formats for the unit GB.
			pdPortNo = advPd.getAttributeOrg( "portNumber" );
			pdSize = advPd.getCapacity("GB");
		
			out.append( "<tr bgcolor=" + ( i%2==0?"#FFFFFF":"#D8E0EF" ) + " class=text5>" );
			// All checkboxes share the name chkbx, so three checked drives post three chkbx
			// values, each one a drive ID.
			out.append( "<td><input type=checkBox name=chkbx value=" + pdID + "></td>" ); // check Box
			out.append( "<td>" + pdPortNo + "</td>" ); // pdPort Number
			out.append( "<td>" + pdSize + "</td>" ); // pdSize
			out.append( "</tr>" );
		}
		out.append( "</table>" );
		out.append( "</td>" );
		out.append( "</tr>" );
	
		out.append( "<tr align=center>" );
		out.append( "<td>" );
		out.append( "<input class=input-p type=submit name='createJBOD' value=\"" + userBean.getMessage("Submit") + "\">" );
		// The reset button returns the checkboxes to their unchecked initial state; it posts
		// nothing.
		out.append( "<input class=input-p type=reset name='reset' value=\"" + userBean.getMessage("Reset") + "\">" );
		out.append( "</td>" );
		out.append( "</tr>" );
	
		out.append( "</form>" );
		
		return out;
	}
	
	/**
	 * Picks a layout by the activity string. For 1, 3 or 4 it draws a progress panel with Pause,
	 * Resume and Abort buttons and a 30-second reload. For 0 or 2 it draws a Start Now button and
	 * the schedule editor. For any other value, including null (since "x".equals(null) is false),
	 * it returns an empty buffer.
	 */
	public static StringBuffer drawPatrol( UserBean userBean, Element currentTab, Controller ctrl, PhysicalDrive pd, String reqObject, int reqTab, String rights )
	{
		StringBuffer out = new StringBuffer();
		
		String activity = pd.getActivity();
		if ( "1".equals( activity ) 
				|| "3".equals( activity ) || "4".equals( activity ) )
		{
			// data update:
			pd.refresh();
			
			// patrolProgress must be a decimal integer string whenever it is not "0", because the
			// progress bar below passes it to Integer.parseInt, and a NumberFormatException there
			// would propagate out of drawPatrol.
			String mpProgress = pd.getAttributeStaticOrg( "patrolProgress" );
			String patrolLoopCount = pd.getAttributeStaticOrg( "patrolLoopCount" );
			String patrolErrorCount = pd.getAttributeStaticOrg( "patrolErrorCount" );
			String startTime = pd.getBgActStartTime();
			String elapsedTime = pd.getBgActElapsedTime();
			
			out.append( "<form name='pdMp' method=post action='actPdAction.jsp'>" );
			out.append( "<input type=hidden name='object' value='" + htmlEncode( reqObject ) + "'>" );
			out.append( "<input type=hidden name='tab' value='" + reqTab + "'>" );
			out.append( "<input type=hidden name='rights' value='" + htmlEncode( rights ) + "'>" );
			out.append( "<input type=hidden name='act' value=''>" );
			
			///---- Patrol Progress section -----------------
			out.append( "<tr width=100% >" );
			out.append( "<td bgcolor=#ADBEDA>" );
			out.append( "<table width=100% cellpadding=0 cellspacing=1 border=0>" );
			out.append( "<tr width=100% >" );
			out.append( "<td bgcolor=#ADBEDA>" );
			out.append( "<table width=100% cellpadding=1 cellspacing=1 border=0>" );
			out.append( "<tr width=100% class=text3 bgcolor=#ADBEDA>" );
			out.append( "<td>" );
			out.append( "&nbsp;<img src='images/ball-dn.gif' align=absmiddle style='cursor:pointer' " );
			out.append( "onclick=foldTable('mpProgress') name=mpProgressi>&nbsp;&nbsp;" + userBean.getMessage("Medial Patrol Progress") );
			out.append( "</td>" );
			out.append( "</tr>" );
			out.append( "</table>" );
			out.append( "</td>" );
			out.append( "</tr>" );
			
			out.append( "<tr width=100% >" ); // begins of main table row
			out.append( "<td bgcolor=#ADBEDA>" );
			out.append( "<table width=100% cellpadding=2 cellspacing=1 border=0 id=mpProgress>" );
			
			out.append( "<tr>" );
			out.append( "<td bgcolor=#D8E0EF class=text4b colspan=2>" );
			out.append( "<table width=100% border=1 style='border-color: blue'>" );
			out.append( "<tr>" );
			out.append( "<td>" );
			// A progress of "0" shows a blank cell. Otherwise the bar is a 5-px left cap, a middle
			// image and a 6-px right cap. The middle width is scaled to 97 percent so the bar and
			// caps fit the cell: 50 gives 50*97/100 = 4850/100 = 48% after integer division, and
			// 100 gives 97%.
			if ( "0".equals( mpProgress ) ) {
				out.append( "&nbsp;" );
			} else {
				out.append( "<img src='images/bar0.gif' height='15' width='5'>" );
				out.append( "<img src='images/bar1.gif' height='15' width='" + ( Integer.parseInt( mpProgress ) * 97 / 100 ) + "%'>" );
				out.append( "<img src='images/bar2.gif' height='15' width='6'>" );
			}
			out.append( "</td></tr>" );
			
			out.append( "<tr align=center>" );
			// Without a start time only the percentage is shown; with one, the start and elapsed
			// times are appended in parentheses, for example "48% (Start Time: …, Elapsed Time:
			// …)".
			if ( startTime == null ) {
				out.append( "<td bgcolor=#D8E0EF class=text5 style='border-style: none;'>" + mpProgress + "%</td>" );
			} else {
				out.append( "<td bgcolor=#D8E0EF class=text5 style='border-style: none;'>" + mpProgress + "%" + 
								" (" + userBean.getMessage("Start Time:") + " " + startTime + 
								", " + userBean.getMessage("Elapsed Time:") + " " + elapsedTime + ")</td>" );
			}
			
			out.append( "</tr>" );
			out.append( "</table>" );
			out.append( "</td>" );
			out.append( "</tr>" );

			out.append( "<tr>" );
			out.append( "<td class=text4 bgcolor=#D8E0EF width='30%'>" + userBean.getMessage("Media Patrol Loop Count") + "</td>" );
			out.append( "<td class=text5 bgcolor=#FFFFFF>" + patrolLoopCount + "</td>" );
			out.append( "</tr>" );

			out.append( "<tr>" );
			out.append( "<td class=text4 bgcolor=#D8E0EF>" + userBean.getMessage("Media Patrol Error Count") + "</td>" );
			out.append( "<td class=text5 bgcolor=#FFFFFF>" + patrolErrorCount + "</td>" );
			out.append( "</tr>" );

			// enable [Pause] [Resume] [Abort] buttons by activity:
			out.append( "<tr>" );
			out.append( "<td bgcolor=#ADBEDA align=center colspan=2>" );
			out.append( "<input class=input-p type=submit name='patrolPause' value=\"" + userBean.getMessage("Pause") + "\" " + 
					( (  "1".equals( activity ) ) ? "onclick='JavaScript:document.forms[0].act.value=\"patrolPause\";'" : "disabled" ) + ">" );
			out.append( "<input class=input-p type=submit name='patrolResume' value=\"" + userBean.getMessage("Resume") + "\" " + 
					( ( "3".equals( activity ) || "4".equals( activity ) ) ? "onclick='JavaScript:document.forms[0].act.value=\"patrolResume\";'" : "disabled" ) + ">" );
			out.append( "<input class=input-p type=submit name='patrolAbort' value=\"" + userBean.getMessage("Abort") + "\" " + 
					( (  "1".equals( activity ) ) ? "onclick='JavaScript:document.forms[0].act.value=\"patrolAbort\";'" : "disabled" ) + ">" );
			out.append( "</td>" );
			out.append( "</tr>" );
			
			out.append( "</table>" );
			out.append( "</td>" );
			out.append( "</tr>" ); // end of main table row
			
			out.append( "</form>" );
			
			// Regular Refresh
			out.append( "<script type='text/javascript'>" );
			// Reloads objMod.jsp for the same object and tab every 30 * 1000 = 30000 ms. Each
			// reload runs drawPatrol again, so the timer is set up anew only while activity stays
			// 1, 3 or 4.
			out.append( "setInterval( \"location.href='objMod.jsp?object=" + urlEncode( reqObject ) + "&tab=" + reqTab + "';\", 30 * 1000 );" );
			out.append( "</script>" );
		} else if ( "0".equals( activity ) || "2".equals( activity ) ) {
			// The drive's driveSN attribute is posted as the hidden field sn, so the Start Now
			// request carries it.
			String sn = pd.getAttributeStaticOrg( "driveSN" );
			
			out.append( "<form name='pdMp' method=post action='actPdAction.jsp'>" );
			out.append( "<input type=hidden name='object' value='" + htmlEncode( reqObject ) + "'>" );
			out.append( "<input type=hidden name='tab' value='" + reqTab + "'>" );
			out.append( "<input type=hidden name='rights' value='" + htmlEncode( rights ) + "'>" );
			out.append( "<input type=hidden name='sn' value='" + sn + "'>" );
			out.append( "<input type=hidden name='act' value=''>" );

			out.append( "<tr><td>&nbsp;</td></tr>" );
			out.append( "<tr width=100% >" );
			out.append( "<td bgcolor=#ADBEDA align=center>" );
			// Start Now sets act to patrolStart through document.forms[0], so it too relies on
			// pdMp being the page's first form.
			out.append( "<input class=input-p type=submit name='patrolStart' value=\"" + userBean.getMessage("Start Now") + "\" onclick='JavaScript:document.forms[0].act.value=\"patrolStart\"';>" );
			out.append( "</td>" );
			out.append( "</tr>" );
			
			out.append( "<tr width=100% >" );
			out.append( "<td bgcolor=#ADBEDA>" );
			out.append( "<table width=100% cellpadding=1 cellspacing=1 border=0>" );
			out.append( "<tr width=100% class=text3 bgcolor=#ADBEDA>" );
			out.append( "<td>" );
			out.append( "&nbsp;<img src='images/ball-dn.gif' align=absmiddle style='cursor:pointer' " );
			out.append( "onclick=foldTable('mpSchedule') name=mpSchedulei>&nbsp;&nbsp;" + userBean.getMessage("Schedule") );
			out.append( "</td>" );
			out.append( "</tr>" );
			out.append( "</table>" );
			out.append( "</td>" );
			out.append( "</tr>" );

			out.append( "<tr width=100% >" );
			out.append( "<td bgcolor=#ADBEDA>" );
			out.append( "<table width=100% cellpadding=2 cellspacing=1 border=0 id=mpSchedule>" );

			// The same patrolStart key as the all-drives editor is used, but check() posts
			// patrolSche, and the script binds to the form pdMp.
			out.append( PdAction.drawScheduleByPeriod( userBean, "pdMp", reqObject, "patrolStart", "patrolSche" ) );
			
			// Applies foldTable to mpSchedule once while the page loads; the table with that id
			// has already been emitted above this script, so the lookup finds it.
			out.append( "<script language=JavaScript>" );
			out.append( "foldTable( 'mpSchedule' );" );
			out.append( "</script>" );
			
			out.append( "</table>" );
			out.append( "</td>" );
			out.append( "</tr>" );

			out.append( "</form>" );
		}
		
		return out;
	}

	/**
	 * Loads the schedule stored for (object, actName) and renders Enable and Disable radios, then
	 * three modes (by day, week or month), each with an hour select (0–23) and a minute select (0,
	 * 15, 30, 45). A script bound to the form named frmName follows. Its functions are
	 * page-global, so one page should hold only one editor, because a second would redefine frm,
	 * scheCheck and check. The returned rows must sit inside that form, and the form must have an
	 * act field.
	 */
	public static StringBuffer drawScheduleByPeriod( UserBean userBean, String frmName, String object, String actName, String scheName )
	{
		StringBuffer out = new StringBuffer();
		
		// read stored schedule:
		int runType = -1;
		int minute = -1;
		int hour = -1;
		int week = -1;
		int day = -1;
		int month = -1;
		int year = -1;
		
		ScheduleData scheData = new ScheduleData();
		// rtn gates every pre-selection below. When it is false, the -1 defaults stay, no mode
		// radio is checked, and each select shows its first option.
		boolean rtn = scheData.loadByObjectActName( object, actName );
		if ( rtn ) {
			minute = scheData.getMinute();
			hour = scheData.getHour();
			week = scheData.getWeek();
			day = scheData.getDay();
			month = scheData.getMonth();
			year = scheData.getYear();
			runType = scheData.getRunType();
		}

		out.append( "<tr>" );
		out.append( "<td>" );
		
		out.append( "<table border='0' width='100%'>" );
		out.append( "<tr class='text4b'>" );
		out.append( "<td colspan='2'>" );
		out.append( "<input type='radio' name='runType' value='-1' onclick='scheCheck( \"disable\" )'/>" + userBean.getMessage("Disable") );
		out.append( "&nbsp;&nbsp;<input type='radio' id='runType' name='runType' value='1' onclick='scheCheck( \"enable\" )'/>" + userBean.getMessage("Enable") );
		out.append( "</td>" );
		out.append( "</tr>" );

		// by day:
		out.append( "<tr id='byDay'>" );
		out.append( "<td class='text4' bgcolor=#D8E0EF>" );
		// By day is chosen when neither week nor day is set; for example hour 2 and minute 30 with
		// week -1 and day -1 pre-select 2 and 30 here.
		if ( rtn && week < 0 && day < 0 ) {
			out.append( "<input type='radio' id='byType' name='byType' value='0' checked='true'/>" + userBean.getMessage("By Day") + "</td>" );
			out.append( "<td class='text5' bgcolor=#FFFFFF>" );
			out.append( userBean.getMessage("Start At") + "&nbsp;" );
			out.append( "<select name='dayHrs' onkeypress='JavaScript:return false;' title=\"" + userBean.getMessage("Hour") + "\">" );
			for ( int i = 0; i < 24; i++ ) {
				out.append( "<option value='" + i + "'" + ( i==hour ? " selected" : "" ) + ">" + i + "</option>" );
			}
			out.append( "</select>&nbsp;<b>:</b>&nbsp;" );
			out.append( "<select name='dayMin' onkeypress='JavaScript:return false;' title=\"" + userBean.getMessage("Minute") + "\">" );
			// Minutes step by 15, so only 0, 15, 30 and 45 exist. A stored minute of 10 matches no
			// option, and the browser then shows the first one, 0.
			for ( int i = 0; i < 60; i += 15 ) {
				out.append( "<option value='" + i + "'" + ( i==minute ? " selected" : "" ) + ">" + i + "</option>" );
			}
			out.append( "</select>&nbsp;" );
		} else {
			out.append( "<input type='radio' id='byType' name='byType' value='0'/>" + userBean.getMessage("By Day") + "</td>" );
			out.append( "<td class='text5' bgcolor=#FFFFFF>" );
			out.append( userBean.getMessage("Start At") + "&nbsp;" );
			out.append( "<select name='dayHrs' onkeypress='JavaScript:return false;' title=\"" + userBean.getMessage("Hour") + "\">" );
			for ( int i = 0; i < 24; i++ ) {
				out.append( "<option value='" + i + "'" + ">" + i + "</option>" );
			}
			out.append( "</select>&nbsp;<b>:</b>&nbsp;" );
			out.append( "<select name='dayMin' onkeypress='JavaScript:return false;' title=\"" + userBean.getMessage("Minute") + "\">" );
			for ( int i = 0; i < 60; i += 15 ) {
				out.append( "<option value='" + i + "'" + ">" + i + "</option>" );
			}
			out.append( "</select>&nbsp;" );
		}
		out.append( "</td>" );
		out.append( "</tr>" );
		
		// by week:
		out.append( "<tr id='byWeek'>" );
		out.append( "<td class='text4' bgcolor=#D8E0EF>" );
		// By week is chosen when week is set and day is not; for example week 3 with day -1 checks
		// this radio and selects Tuesday below.
		if ( rtn && week >= 0 && day < 0 ) {
			out.append( "<input type='radio' id='byType' name='byType' value='1' checked='true'/>" + userBean.getMessage("By Week") + "</td>" );
			out.append( "<td class='text5' bgcolor=#FFFFFF>" );
			out.append( userBean.getMessage("Start At") + "&nbsp;" );
			out.append( "<select name='weekHrs' onkeypress='JavaScript:return false;' title=\"" + userBean.getMessage("Hour") + "\">" );
			for ( int i = 0; i < 24; i++ ) {
				out.append( "<option value='" + i + "'" + ( i==hour ? " selected" : "" ) + ">" + i + "</option>" );
			}
			out.append( "</select>&nbsp;<b>:</b>&nbsp;" );
			out.append( "<select name='weekMin' onkeypress='JavaScript:return false;' title=\"" + userBean.getMessage("Minute") + "\">" );
			for ( int i = 0; i < 60; i += 15 ) {
				out.append( "<option value='" + i + "'" + ( i==minute ? " selected" : "" ) + ">" + i + "</option>" );
			}
			out.append( "</select>&nbsp;" );
			out.append( userBean.getMessage("Every") + "&nbsp;<select id='week' name='week' title=\"" + userBean.getMessage("Week") + "\">" );
			
			// Week values run 1 to 7, from Sunday to Saturday, and the stored week is compared
			// against each option to mark it selected.
			out.append( "<option value='1' " + ( week==1? "selected" : "" ) + ">" + userBean.getMessage("Sunday") + "</option>" );
			out.append( "<option value='2' " + ( week==2? "selected" : "" ) + ">" + userBean.getMessage("Monday") + "</option>" );
			out.append( "<option value='3' " + ( week==3? "selected" : "" ) + ">" + userBean.getMessage("Tuesday") + "</option>" );
			out.append( "<option value='4' " + ( week==4? "selected" : "" ) + ">" + userBean.getMessage("Wednesday") + "</option>" );
			out.append( "<option value='5' " + ( week==5? "selected" : "" ) + ">" + userBean.getMessage("Thursday") + "</option>" );
			out.append( "<option value='6' " + ( week==6? "selected" : "" ) + ">" + userBean.getMessage("Friday") + "</option>" );
			out.append( "<option value='7' " + ( week==7? "selected" : "" ) + ">" + userBean.getMessage("Saturday") + "</option>" );
			out.append( "</select>" );
		} else {
			out.append( "<input type='radio' id='byType' name='byType' value='1'/>" + userBean.getMessage("By Week") + "</td>" );
			out.append( "<td class='text5' bgcolor=#FFFFFF>" );
			out.append( userBean.getMessage("Start At") + "&nbsp;" );
			out.append( "<select name='weekHrs' onkeypress='JavaScript:return false;' title=\"" + userBean.getMessage("Hour") + "\">" );
			for ( int i = 0; i < 24; i++ ) {
				out.append( "<option value='" + i + "'" + ">" + i + "</option>" );
			}
			out.append( "</select>&nbsp;<b>:</b>&nbsp;" );
			out.append( "<select name='weekMin' onkeypress='JavaScript:return false;' title=\"" + userBean.getMessage("Minute") + "\">" );
			for ( int i = 0; i < 60; i += 15 ) {
				out.append( "<option value='" + i + "'" + ">" + i + "</option>" );
			}
			out.append( "</select>&nbsp;" );
			out.append( userBean.getMessage("Every") + "&nbsp;<select id='week' name='week' title=\"" + userBean.getMessage("Week") + "\">" );
			
			// Without a weekly record, Sunday (1) is pre-selected so the select always posts a
			// value.
			out.append( "<option value='1' selected>" + userBean.getMessage("Sunday") + "</option>" );
			out.append( "<option value='2'>" + userBean.getMessage("Monday") + "</option>" );
			out.append( "<option value='3'>" + userBean.getMessage("Tuesday") + "</option>" );
			out.append( "<option value='4'>" + userBean.getMessage("Wednesday") + "</option>" );
			out.append( "<option value='5'>" + userBean.getMessage("Thursday") + "</option>" );
			out.append( "<option value='6'>" + userBean.getMessage("Friday") + "</option>" );
			out.append( "<option value='7'>" + userBean.getMessage("Saturday") + "</option>" );
			out.append( "</select>" );
		}
		out.append( "</td>" );
		out.append( "</tr>" );
		
		// by month:
		out.append( "<tr id='byMon'>" );
		out.append( "<td class='text4' bgcolor=#D8E0EF>" );
		// By month is chosen when day is set and month is not. A record with both day and month
		// set matches none of the three tests, so no mode radio is checked.
		if ( rtn && day >= 0 && month < 0 ) {
			out.append( "<input type='radio' id='byType' name='byType' value='2' checked='true'/>" + userBean.getMessage("By Month") + "</td>" );
			out.append( "<td class='text5' bgcolor=#FFFFFF>" );
			out.append( userBean.getMessage("Start At") + "&nbsp;" );
			out.append( "<select name='monHrs' onkeypress='JavaScript:return false;' title=\"" + userBean.getMessage("Hour") + "\">" );
			for ( int i = 0; i < 24; i++ ) {
				out.append( "<option value='" + i + "'" + ( i==hour ? " selected" : "" ) + ">" + i + "</option>" );
			}
			out.append( "</select>&nbsp;<b>:</b>&nbsp;" );
			out.append( "<select name='monMin' onkeypress='JavaScript:return false;' title=\"" + userBean.getMessage("Minute") + "\">" );
			for ( int i = 0; i < 60; i += 15 ) {
				out.append( "<option value='" + i + "'" + ( i==minute ? " selected" : "" ) + ">" + i + "</option>" );
			}
			out.append( "</select>&nbsp;" );
			out.append( userBean.getMessage("On the") + "&nbsp;<select id='day' name='day'>" );
			for ( int i = 1; i <= 31; i++ ) {
				String numTail = "th";
				// The suffix depends on the last digit only for 1–3 and 21–31, which leaves 11, 12
				// and 13 as "th": 22 gives 22%10=2, so "nd"; 12 gives "th"; 31 gives "st"; 30
				// gives 0, so "th".
				if ( i <= 3 || i >= 21 ) {
					int iTail = i%10;
					if ( iTail == 1 ) {
						numTail = "st";
					} else if ( iTail == 2 ) {
						numTail = "nd";
					} else if ( iTail == 3 ) {
						numTail = "rd";
					}
				}
				out.append( "<option value='" + i + "' " + ( day==i ? "selected" : "" ) + ">" + i + numTail + "</option>" );
			}
			out.append( "</select>" );
		} else {
			out.append( "<input type='radio' id='byType' name='byType' value='2'/>" + userBean.getMessage("By Month") + "</td>" );
			out.append( "<td class='text5' bgcolor=#FFFFFF>" );
			out.append( userBean.getMessage("Start At") + "&nbsp;" );
			out.append( "<select name='monHrs' onkeypress='JavaScript:return false;' title=\"" + userBean.getMessage("Hour") + "\">" );
			for ( int i = 0; i < 24; i++ ) {
				out.append( "<option value='" + i + "'" + ">" + i + "</option>" );
			}
			out.append( "</select>&nbsp;<b>:</b>&nbsp;" );
			out.append( "<select name='monMin' onkeypress='JavaScript:return false;' title=\"" + userBean.getMessage("Minute") + "\">" );
			for ( int i = 0; i < 60; i += 15 ) {
				out.append( "<option value='" + i + "'" + ">" + i + "</option>" );
			}
			out.append( "</select>&nbsp;" );
			out.append( userBean.getMessage("On the") + "&nbsp;<select id='day' name='day'>" );
			// Without a monthly record, 1st is written separately as the selected option, and the
			// loop then starts at 2 so it is not emitted twice.
			out.append( "<option value='1' selected>1st</option>" );
			for ( int i = 2; i <= 31; i++ ) {
				String numTail = "th";
				if ( i <= 3 || i >= 21 ) {
					int iTail = i%10;
					if ( iTail == 1 ) {
						numTail = "st";
					} else if ( iTail == 2 ) {
						numTail = "nd";
					} else if ( iTail == 3 ) {
						numTail = "rd";
					}
				}
				out.append( "<option value='" + i + "'>" + i + numTail + "</option>" );
			}
			out.append( "</select>" );
		}
		out.append( "</td>" );
		out.append( "</tr>" );

		out.append( "<tr>" );
		out.append( "<td class='text4' bgcolor=#D8E0EF>" + userBean.getMessage("Example") + "</td>" );
		out.append( "<td class='text5' bgcolor=#FFFFFF>10:30(hh:mm)</td>" );
		out.append( "</tr>" );
		
		out.append( "</table>" );
		
		out.append( "<script language='JavaScript'>" );
		// frm is the first element with the given name; if two forms share that name, only the
		// first is wired to these functions.
		out.append( "var frm = document.getElementsByName( '" + frmName + "' )[0];" );
		// scheCheck relies on emission order: runType[0] is Disable and runType[1] is Enable,
		// while byType[0], [1] and [2] are day, week and month. Disabling a mode's controls also
		// keeps the browser from posting them, so a disabled schedule posts only runType and the
		// hidden fields.
		out.append( "function scheCheck( type ) {" );
		out.append( "if ( type == 'disable' ) {" );
		out.append( "frm.runType[0].checked = true;" );
		out.append( "frm.byType[0].disabled = true;" );
		out.append( "frm.dayHrs.disabled = true;" );
		out.append( "frm.dayMin.disabled = true;" );
		out.append( "frm.byType[1].disabled = true;" );
		out.append( "frm.weekHrs.disabled = true;" );
		out.append( "frm.weekMin.disabled = true;" );
		out.append( "frm.week.disabled = true;" );
		out.append( "frm.byType[2].disabled = true;" );
		out.append( "frm.monHrs.disabled = true;" );
		out.append( "frm.monMin.disabled = true;" );
		out.append( "frm.day.disabled = true;" );
		out.append( "} else if ( type == 'enable' ) {" );
		out.append( "frm.runType[1].checked = true;" );
		out.append( "frm.byType[0].disabled = false;" );
		out.append( "frm.dayHrs.disabled = false;" );
		out.append( "frm.dayMin.disabled = false;" );
		out.append( "frm.byType[1].disabled = false;" );
		out.append( "frm.weekHrs.disabled = false;" );
		out.append( "frm.weekMin.disabled = false;" );
		out.append( "frm.week.disabled = false;" );
		out.append( "frm.byType[2].disabled = false;" );
		out.append( "frm.monHrs.disabled = false;" );
		out.append( "frm.monMin.disabled = false;" );
		out.append( "frm.day.disabled = false;" );
		out.append( "}" );
		out.append( "}" );
		
		// With Enable checked and no mode chosen, check() shows an alert and returns without
		// submitting. In every other case, including Disable, it sets act to scheName and submits.
		out.append( "function check() { " );
		out.append( "if ( frm.runType[1].checked == true ) {" );
		out.append( "if ( frm.byType[0].checked == false && frm.byType[1].checked == false && frm.byType[2].checked == false ) { " );
		out.append( "alert( \"" + userBean.getMessage("Please select 'By Day' or 'By Week' or 'By Month'") + "\" );" );
		out.append( "return;" );
		out.append( "}" );
		out.append( "}" );
		
		out.append( "frm.act.value='" + scheName + "';" );
		out.append( "frm.submit();" );
		out.append( "}" );
		// A stored runType of -1, or no record at all, starts the editor disabled; any other
		// stored value starts it enabled.
		out.append( "scheCheck('" + ( runType == -1 ? "disable" : "enable" ) + "');" );
		out.append( "</script>" );
		
		out.append( "</td>" );
		out.append( "</tr>" );
		
		out.append( "<tr>" );
		out.append( "<td bgcolor=#D8E0EF colspan=2>" );
		// The button is type=button, so clicking it never submits by itself; only check() submits,
		// after it has set act.
		out.append( "<input class=input-p type=button value=\"" + userBean.getMessage("Schedule") + "\" onclick='check()'>" );
		out.append( "</td>" );
		out.append( "</tr>" );
		
		return out;
	}
	
	/**
	 * Reads the drive's BSLLog attribute as XML and renders one table row for each BSLLog child of
	 * the root. The child element names of the first entry become the header. Each row shows the
	 * trimmed text of its entry's children, and rows alternate between white and #D8E0EF starting
	 * with white. Any parse failure, including a null attribute (getBytes then throws
	 * NullPointerException, which the catch also handles), makes the method return null instead of
	 * a buffer, and the header already built is discarded.
	 */
	public static StringBuffer drawBSL( UserBean userBean, Element currentTab, Controller ctrl, PhysicalDrive pd, String reqObject, int reqTab, String rights )
	{
		StringBuffer out = new StringBuffer();
		
		out.append( "<tr width=100% >" ); // begins of main table row
		
		out.append( "<td bgcolor=#ADBEDA>" );
		out.append( "<table width=100% cellpadding=0 cellspacing=1 border=0>" );
		out.append( "<tr width=100% >" );
		out.append( "<td bgcolor=#ADBEDA>" );
		out.append( "<table width=100% cellpadding=1 cellspacing=1 border=0>" );
		out.append( "<tr width=100% class=text3 bgcolor=#ADBEDA>" );
		out.append( "<td>" );
		out.append( "&nbsp;<img src='images/ball-dn.gif' align=absmiddle style='cursor:pointer' " );
		out.append( "onclick=foldTable('pdBSL') name=pdBSLi>&nbsp;&nbsp;" + userBean.getMessage("Bad Sector Log List") );
		out.append( "</td>" );
		out.append( "</tr>" );
		out.append( "</table>" );
		out.append( "</td>" );
		out.append( "</tr>" );
		
		String pdBSL = pd.getAttributeStaticOrg( "BSLLog" );
		// parse into section:
		Element tagRoot = null;
		try {
			SAXBuilder builder = new SAXBuilder();
			// External general and parameter entities are switched off, so the parser does not
			// fetch any content the log XML refers to outside itself.
			builder.setIgnoringElementContentWhitespace(true);
			// do not resolve external entities
			builder.setFeature( "http://xml.org/sax/features/external-general-entities", false );
			builder.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
			// getBytes uses the platform's default charset, so the parser decodes the log with
			// whatever encoding those bytes appear to declare or imply.
			Document doc = builder.build( new ByteArrayInputStream( pdBSL.getBytes() ) );
			tagRoot = doc.getRootElement();
			
		} catch ( Exception e ) {
			System.out.println( "Parse BSL XML error: " + e.toString() );
			return null;
		}
		
		// get all Bad Sector Log Items:
		Element tagBSL, tagBSLField;
		List tagAllBSLFields, tagAllBSLs;
		String tagBSLFieldName, tagBSLFieldDesc;

		// Only direct children of the root named BSLLog count; for example a root with three such
		// children gives one header row and three data rows.
		tagAllBSLs = tagRoot.getChildren( "BSLLog" );

		out.append( "<tr width=100%>" ); // begins of main table row
		
		out.append( "<td bgcolor=#ADBEDA>" );
		out.append( "<table width=100% cellpadding=2 cellspacing=1 border=0 id=pdBSL>" );
		if ( tagAllBSLs == null || tagAllBSLs.size() == 0 ) {
			out.append( "<tr><td bgcolor=#D8E0EF class='text5'>" + userBean.getMessage("No Bad Sector(s) logged.") + "</td></tr>" );
			
		} else {
			
			for ( int i=0; i<tagAllBSLs.size(); i++ ) {
				
				tagBSL = (Element)tagAllBSLs.get(i);
				tagAllBSLFields = tagBSL.getChildren();
				
				// The header comes only from the first entry, so the columns line up only if every
				// entry has the same child elements in the same order; an entry with more children
				// produces cells beyond the header.
				if ( i == 0 ) { // field name
					out.append( "<tr bgcolor='#D8E0EF' class='text4b'>" );
					for ( int j=0; j<tagAllBSLFields.size(); j++ ) {
						tagBSLField = (Element)tagAllBSLFields.get(j);
						tagBSLFieldName = tagBSLField.getName();
						out.append( "<td>" + tagBSLFieldName + "</td>" );
					}
					out.append( "</tr>" );
				}
				
				out.append( "<tr bgcolor='" + ( i%2==0?"#FFFFFF":"#D8E0EF" ) + "' class='text5'>" );
				for ( int j=0; j<tagAllBSLFields.size(); j++ ) {
					tagBSLField = (Element)tagAllBSLFields.get(j);
					tagBSLFieldDesc = tagBSLField.getTextTrim();
					out.append( "<td>" + tagBSLFieldDesc + "</td>" );
				}
				out.append( "</tr>" );
			}
		}

		out.append( "</table>" );
		out.append( "</td>" );
		
		out.append( "</tr>" ); // end of main table row
		
		return out;
	}
	
	/**
	 * Draws the locate-drive buttons according to identifyState. "0" enables only Locate Drive,
	 * "1" enables only the release button, and any other value, including null, disables both. The
	 * handlers set act through pdIden, the form's name used as a page-level reference, and post
	 * identifyStart or identifyStop.
	 */
	public static StringBuffer drawIdentify( UserBean userBean, Element currentTab, Controller ctrl, PhysicalDrive pd, String reqObject, int reqTab, String rights )
	{
		StringBuffer out = new StringBuffer();
		
		String state = pd.getAttributeStaticOrg( "identifyState" );
		boolean isIdel = "0".equals( state );
		boolean isIndentify = "1".equals( state );
		
		out.append( "<form name='pdIden' method=post action='actPdAction.jsp'>" );
		out.append( "<input type=hidden name='object' value='" + htmlEncode( reqObject ) + "'>" );
		out.append( "<input type=hidden name='tab' value='" + reqTab + "'>" );
		out.append( "<input type=hidden name='rights' value='" + htmlEncode( rights ) + "'>" );
		out.append( "<input type=hidden name='act' value=''>" );
		
		out.append( "<tr width=100% >" );
		out.append( "<td bgcolor=#ADBEDA>" );
		out.append( "<table width=100% cellpadding=0 cellspacing=1 border=0>" );
		
		out.append( "<tr width=100% >" );
		out.append( "<td bgcolor=#ADBEDA>" );
		out.append( "<table width=100% cellpadding=1 cellspacing=1 border=0>" );
		out.append( "<tr width=100% class=text3 bgcolor=#ADBEDA>" );
		out.append( "<td>" );
		out.append( "&nbsp;<img src='images/ball-dn.gif' align=absmiddle style='cursor:pointer' " );
		out.append( "onclick=foldTable('pdIdentify') name=pdIdentifyi>&nbsp;&nbsp;" + userBean.getMessage("Locate Drive") );
		out.append( "</td>" );
		out.append( "</tr>" );
		out.append( "</table>" );
		out.append( "</td>" );
		out.append( "</tr>" );

		out.append( "<tr width=100%>" );
		out.append( "<td bgcolor=#ADBEDA>" );
		out.append( "<table width=100% cellpadding=2 cellspacing=1 border=0 id=pdIdentify>" );
		
		out.append( "<tr class=text4>" );
		out.append( "<td bgcolor=#D8E0EF>" + userBean.getMessage("This function will help you to locate a physical drive in an enclosure.") + "</td>" );
		out.append( "</tr>" );

		out.append( "<tr>" );
		out.append( "<td bgcolor=#ADBEDA align=center>" );
		out.append( "<input class=input-p type=submit name='identifyStart' value=\"" + userBean.getMessage("Locate Drive") + "\" " + 
				( isIdel ? "onclick='JavaScript:pdIden.act.value=\"identifyStart\";'" : "disabled" ) + ">" );
		out.append( "<input class=input-p type=submit name='identifyStop' value=\"" + userBean.getMessage("Located Release") + "\" " + 
				( isIndentify ? "onclick='JavaScript:pdIden.act.value=\"identifyStop\";'" : "disabled" ) + ">" );
		
		out.append( "</td>" );
		out.append( "</tr>" );
		
		out.append( "</table>" );
		out.append( "</td>" );
		out.append( "</tr>" );


		// Closes the outer table and cell opened before the header row, so the form encloses
		// balanced markup.
		out.append( "</table>" );
		out.append( "</td>" );
		out.append( "</tr>" );
		
		out.append( "</form>" );
		return out;
	}
	
	/**
	 * Escapes the five characters that could end or break an attribute value; for example a<b'c
	 * becomes a&lt;b&#39;c. String.valueOf turns a null argument into the text "null", so null
	 * never throws here. The buffer is sized to the input and grows when entities are added.
	 */
	private static String htmlEncode( String value )
	{
		String s = String.valueOf( value );
		StringBuffer buf = new StringBuffer( s.length() );
		for ( int i = 0; i < s.length(); i++ ) {
			char c = s.charAt( i );
			switch ( c ) {
				case '&': buf.append( "&amp;" ); break;
				case '<': buf.append( "&lt;" ); break;
				case '>': buf.append( "&gt;" ); break;
				case '"': buf.append( "&quot;" ); break;
				case '\'': buf.append( "&#39;" ); break;
				default: buf.append( c );
			}
		}
		return buf.toString();
	}
	
	/**
	 * Form-encodes the value as UTF-8, so "a b&c" becomes "a+b%26c", and a null argument is
	 * encoded as the text "null". Every Java platform must support UTF-8, so the empty-string
	 * fallback is not reached.
	 */
	private static String urlEncode( String value )
	{
		try {
			return URLEncoder.encode( String.valueOf( value ), "UTF-8" );
		} catch ( UnsupportedEncodingException e ) {
			return "";
		}
	}
	
}
