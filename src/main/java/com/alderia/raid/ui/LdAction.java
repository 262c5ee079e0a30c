/*
 * Builds the HTML fragments for the logical-drive tabs: activation, drive mapping, migration,
 * rebuild, synchronization, redundancy check, initialization and an all-drives sync schedule. Each
 * public draw method reads the live LogicalDrive and Controller and picks a progress view or a
 * start view from the drive's activity code. It returns table rows wrapped in a form that posts
 * object, tab, rights and act to actLdAction.jsp; the clicked button's script fills act. Extent
 * pickers come from expExt and rbExt. Schedule panels come from drawSchedule (one start time) or
 * drawScheduleByPeriod (daily, weekly or monthly), whose check() posts the form.
 */
package com.alderia.raid.ui;

import com.alderia.raid.Controller;
import com.alderia.raid.LogicalDrive;
import com.alderia.raid.PhysicalDrive;
import com.alderia.raid.util.RAIDLevel;
import com.alderia.shasta.dba.ScheduleData;
import com.alderia.shasta.javabean.UserBean;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * Has no fields: every method is static and builds its markup into a new StringBuffer, which the
 * caller places inside its own surrounding table.
 */
public class LdAction {
//Background Activities
   public static StringBuffer drawScheduleAllSync( UserBean userBean, Element currentTab, Controller ctrl, String reqObject, int reqTab, String rights ) {
      // Draws the sync policy and a recurring schedule for reqObject, with no progress view and no
      // Start Now button, so the only way to post is the Schedule button written by
      // drawScheduleByPeriod. The form must be named allLdsSync because the schedule script finds
      // the form by that name. syncStart is the action name a stored schedule is loaded by, and
      // allLdsSyncSche is what check() writes into act before posting.
      StringBuffer out = new StringBuffer();

      // act is left empty here; it gets a value only when the schedule panel's check() sets it to
      // allLdsSyncSche just before submitting.
      out.append( "<form name='allLdsSync' method=post action='actLdAction.jsp'>" );
      out.append( "<input type=hidden name='object' value='" + escapeHtml( reqObject ) + "'>" );
      out.append( "<input type=hidden name='tab' value='" + reqTab + "'>" );
      out.append( "<input type=hidden name='rights' value='" + escapeHtml( rights ) + "'>" );
      out.append( "<input type=hidden name='act' value=''>" );

      //System box (beginning)
      out.append( "<tr width=100% >" );                                       //Table2
      out.append( "<td bgcolor=#ADBEDA>" );                                   //Table2
      out.append( "<table width=100% cellpadding=0 cellspacing=1 border=0>" );//Table3

      //System bar
      out.append( "<tr width=100% >" );                                       //Table3
      out.append( "<td bgcolor=#ADBEDA>" );                                   //Table3
      out.append( "<table width=100% cellpadding=1 cellspacing=1 border=0>" ); //Table4

      out.append( "<tr width=100% class=text3 bgcolor=#ADBEDA>" );            //Table4
      out.append( "<td>" );                                                   //Table4
      out.append( "&nbsp;<img src='images/ball-dn.gif' align=absmiddle style='cursor:pointer' " );
      out.append( "onclick=foldTable('syncArray') name=syncArrayi>&nbsp;&nbsp;" + userBean.getMessage("An automated process of checking data and parity.") );
      out.append( "</td>" );                                                  //Table4
      out.append( "</tr>" );                                                  //Table4

      out.append( "</table>" );                                               //Table3
      out.append( "</td>" );                                                  //Table3
      out.append( "</tr>" );                                                  //Table3

      //System bar parameters
      out.append( "<tr width=100%>" );                                        //Table3
      out.append( "<td bgcolor=#ADBEDA>" );                                   //Table3
      out.append( "<table width=100% cellpadding=2 cellspacing=1 border=0 id=syncArray>" ); //Table4

      out.append( "<tr>" );                                                   //Table4
      out.append( "<tr>" );                                                   //Table4
      out.append( "<td bgcolor=#D8E0EF class=text4b width='20%'>" + userBean.getMessage("Policy") + "</td>" );  //Table5
      out.append( "<td bgcolor=#FFFFFF class=text5>" );                       //Table5
      // syncKind posts 0 for Fix or 1 for Redundancy Check. When a stored schedule carries a
      // syncKind value, the script written by drawScheduleByPeriod further down reselects the
      // matching option on load; this works because this select is already in the page by then.
      out.append( "<select class='selectField' name='syncKind'>" );
      out.append( "<option value=0 selected>" + userBean.getMessage("Fix") + "</option>" );
      out.append( "<option value=1>" + userBean.getMessage("Redundancy Check") + "</option>" );
      out.append( "</select>" );
      out.append( "</td>" );                                                  //Table5
      out.append( "</tr>" );                                                  //Table5

      out.append( "</table>" );                                               //Table4
      out.append( "</td>" );                                                  //Table4
      out.append( "</tr>" );                                                  //Table4

      //Schedule bar
      out.append( "<tr width=100% >" );                                       //Table3
      out.append( "<td bgcolor=#ADBEDA>" );                                   //Table3
      out.append( "<table width=100% cellpadding=1 cellspacing=1 border=0>" );//Table4

      out.append( "<tr width=100% class=text3 bgcolor=#ADBEDA>" );            //Table4
      out.append( "<td>" );                                                   //Table4
      out.append( "&nbsp;<img src='images/ball-dn.gif' align=absmiddle style='cursor:pointer' " );
      out.append( "onclick=foldTable('allLdsSyncSched') name=allLdsSyncSchedi>&nbsp;&nbsp;" + userBean.getMessage("Scheduled") );
      out.append( "</td>" );                                                  //Table4
      out.append( "</tr>" );                                                  //Table4

      out.append( "</table>" );                                               //Table4
      out.append( "</td>" );                                                  //Table4
      out.append( "</tr>" );                                                  //Table4

      //Schedule bar parameters
      out.append( "<tr width=100% >" );                                       //Table3
      out.append( "<td bgcolor=#ADBEDA>" );                                   //Table3
      out.append( "<table width=100% cellpadding=2 cellspacing=1 border=0 id=allLdsSyncSched>" ); //Table4

      // The panel sits inside the table with id allLdsSyncSched, which the Scheduled bar folds.
      // reqObject serves both as the key of the stored-schedule lookup and as the object field
      // posted back.
      out.append( drawScheduleByPeriod( userBean, "allLdsSync", reqObject, "syncStart", "allLdsSyncSche" ) );

      out.append( "</table>" );                                               //Table4
      out.append( "</td>" );                                                  //Table4
      out.append( "</tr>" );                                                  //Table4

      out.append( "</form>" );

      return out;
   }

//Mapping
   public static StringBuffer drawDiskMapping( UserBean userBean, Element currentTab, Controller ctrl, LogicalDrive ld, String reqObject, int reqTab, String rights ) {
      // Shows which physical drive fills each entry of the logical drive's drivesMapping list, one
      // row per entry, each with a link to that drive's page. It writes no form and no buttons.
      StringBuffer out = new StringBuffer();

      //System box (beginning)
      out.append( "<tr width=100% >" );                                       //Table2
      out.append( "<td bgcolor=#ADBEDA>" );                                   //Table2
      out.append( "<table width=100% cellpadding=0 cellspacing=1 border=0>" );//Table3

         //System bar
         out.append( "<tr width=100% >" );                                       //Table3
         out.append( "<td bgcolor=#ADBEDA>" );                                   //Table3
         out.append( "<table width=100% cellpadding=1 cellspacing=1 border=0>" );//Table4

         out.append( "<tr width=100% class=text3 bgcolor=#ADBEDA>" );            //Table4
         out.append( "<td>" );                                                   //Table4
         out.append( "&nbsp;<img src='images/ball-dn.gif' align=absmiddle style='cursor:pointer' " );
         out.append( "onclick=foldTable('diskMapping') name=diskMappingi>&nbsp;&nbsp;" + userBean.getMessage("Graphic View") );
         out.append( "</td>" );                                                  //Table4
         out.append( "</tr>" );                                                  //Table4

         out.append( "</table>" );                                               //Table3
         out.append( "</td>" );                                                  //Table3
         out.append( "</tr>" );                                                  //Table3

         //System bar parameters
         out.append( "<tr width=100% >" );                                       //Table3
         out.append( "<td bgcolor=#ADBEDA>" );                                   //Table3
         out.append( "<table width=100% cellpadding=2 cellspacing=1 border=0 id=diskMapping>" ); //Table4

         out.append( "<tr>" );                                                   //Table4
         out.append( "<td bgcolor=#FFFFFF>" );

         // drivesMapping is a comma list whose last character is dropped before split; e.g.
         // "3,4,255," gives the ids 3, 4 and 255. The string must hold at least one character for
         // substring(0, length-1) to succeed.
         String drivesMapping = ld.getAttributeStaticOrg( "drivesMapping" );
         String allPdIDs[] = drivesMapping.substring(0, drivesMapping.length()-1).split(",");
         if( allPdIDs == null ){
             System.out.println("drivesMapping is null error: " + drivesMapping);
             return null;
         }

         // Every id other than 255 is looked up in this controller's drive table by its string
         // key, so each one is expected to name a drive of this controller.
         Hashtable allPds = ctrl.getPhysicalDriveSet().getAllPhysicalDrive();
         out.append("<table border='0' cellspacing='0' cellpadding='0' class=text5>");
         for (int i = 0; i < allPdIDs.length; i++) {
             String pdDesc = null;
             // An entry of 255 is drawn as the bad-disk image, with no lookup and no link.
             if ("255".equals(allPdIDs[i])) {
                 pdDesc = "<img src='images/mapDisk-bad.gif'/>";
             } else {
                 PhysicalDrive pd = (PhysicalDrive)allPds.get(allPdIDs[i]);
                  // The link always uses host 0, while subsystem, controller and drive ids come
                  // from the drive object itself; e.g. drive 5 of controller 0 on subsystem 1
                  // links to objMod.jsp?object=pd_0_1_0_5&tab=0.
                  String hostID = "0";
                  String subID = pd.getSubsystem().getSubID();
                  String ctrlID = pd.getController().getCtrlID();
                  String pdID = pd.getPdID();
                  String pdDevID = pd.getDeviceID();
                  String pdPortNo = pd.getAttribute("portNumber");
                  pdDesc = "<a href='objMod.jsp?object=pd_" + hostID + "_" + subID + "_" + ctrlID + "_" + pdID + "&tab=0'>"
                      + "<img src='images/mapDisk.gif' border='0' style='cursor: pointer;' title=\""
                      + userBean.getMessage("Link to a Physical Drive.")
                      + "\"/></a>&nbsp;" + pdDevID
                      + " on Port " + pdPortNo;
             }

             // Only the first row carries the mapping picture, with rowspan=4 so it stands beside
             // the first four entries; each later row holds one cell only.
             if (i == 0) {
                 out.append("<tr valign='middle'>");
                 out.append("<td rowspan=4><img src='images/raid10Map.gif'/></td>");
                 out.append("<td>" + pdDesc + "</td>");
                 out.append("</tr>");
             } else {
                 out.append("<tr valign='middle'><td>" + pdDesc + "</td></tr>");
             }
         }
         out.append("</table>");

         out.append( "</td>" );
         out.append( "</tr>" );                                                  //Table4

         out.append( "</table>" );                                               //Table4
         out.append( "</td>" );                                                  //Table4
         out.append( "</tr>" );                                                  //Table4

      return out;
   }

//Activation (start)
   public static StringBuffer drawActivate( UserBean userBean, Element currentTab, Controller ctrl, LogicalDrive ld, String reqObject, int reqTab, String rights ) {
      // Draws the same short form whatever the drive's state: one explanation line and one
      // Activation button. The button's onclick sets act to logicalDriveActivate through the form
      // name ldAct before the browser submits, so the form name and the click handler must stay in
      // step.
      StringBuffer out = new StringBuffer();

      out.append( "<form name='ldAct' method=post action='actLdAction.jsp'>" );
      out.append( "<input type=hidden name='object' value='" + escapeHtml( reqObject ) + "'>" );
      out.append( "<input type=hidden name='tab' value='" + reqTab + "'>" );
      out.append( "<input type=hidden name='rights' value='" + escapeHtml( rights ) + "'>" );
      out.append( "<input type=hidden name='act' value=''>" );

      //System box (beginning)
      out.append( "<tr width=100% >" );                                       //Table2
      out.append( "<td bgcolor=#ADBEDA>" );                                   //Table2
      out.append( "<table width=100% cellpadding=0 cellspacing=1 border=0>" );//Table3

      //System bar
      out.append( "<tr width=100% >" );                                       //Table3
      out.append( "<td bgcolor=#ADBEDA>" );                                   //Table3
      out.append( "<table width=100% cellpadding=1 cellspacing=1 border=0>" ); //Table4

      out.append( "<tr width=100% class=text3 bgcolor=#ADBEDA>" );            //Table4
      out.append( "<td>" );                                                   //Table4
      out.append( "&nbsp;<img src='images/ball-dn.gif' align=absmiddle style='cursor:pointer' " );
      out.append( "onclick=foldTable('ldActivate') name=ldActivatei>&nbsp;&nbsp;" + userBean.getMessage("Activation") );
      out.append( "</td>" );                                                  //Table4
      out.append( "</tr>" );                                                  //Table4

      out.append( "</table>" );                                               //Table3
      out.append( "</td>" );                                                  //Table3
      out.append( "</tr>" );                                                  //Table3

      //System bar parameters
      out.append( "<tr width=100%>" );                                        //Table3
      out.append( "<td bgcolor=#ADBEDA>" );                                   //Table3
      out.append( "<table width=100% cellpadding=2 cellspacing=1 border=0 id=ldActivate>" ); //Table4

      out.append( "<tr class=text4>" );                                       //Table4
      out.append( "<td bgcolor=#D8E0EF>" + userBean.getMessage("The function will help you to activate a Logical Drive.") + "</td>" );  //Table5
      out.append( "</tr>" );                                                  //Table5

      out.append( "<tr>" );                                                   //Table4
      out.append( "<td bgcolor=#ADBEDA align=center>" );                      //Table4
      out.append( "<input class=input-p type=submit name='logicalDriveActivate' value=\"" + userBean.getMessage("Activation") + "\" onclick='JavaScript:ldAct.act.value=\"logicalDriveActivate\";'>" );
      out.append( "</td>" );                                                  //Table4
      out.append( "</tr>" );                                                  //Table4

      out.append( "</table>" );                                               //Table4
      out.append( "</td>" );                                                  //Table4
      out.append( "</tr>" );                                                  //Table4
      out.append( "</table>" );                                               //Table3
      out.append( "</td>" );                                                  //Table3
      out.append( "</tr>" );                                                  //Table3

      out.append( "</form>" );

      return out;
   }

//Migration
   public static StringBuffer drawMigration( UserBean userBean, Element currentTab, Controller ctrl, LogicalDrive ld, String reqObject, int reqTab, String rights ) {
      StringBuffer out = new StringBuffer();

      // When the drive does not offer migration, the output is only a script that sends the
      // browser to tab 0 of the same object. The object id is URL-encoded because it goes into a
      // query string.
      if( ! ld.showMigrationTab() ) {
         out.append( "<script type='text/javascript'>" );
         out.append( "location.href='objMod.jsp?object=" + encodeUrlParam( reqObject ) + "&tab=0';" );
         out.append( "</script>" );

         return out;
      }

      // The activity is read before any refresh; only the running branch refreshes, then reads
      // progress and times from the refreshed object. An activity other than 3 or 0 draws nothing
      // and returns an empty buffer.
      String activity = ld.getActivity();
      //refresh web page every 30 seconds if progress
      //raidActivity=1 -> sync
      //raidActivity=2 -> rebuild
      //raidActivity=3 -> migration

      if( "3".equals( activity ) ){
         ld.refresh();

         String mpProgress = ld.getAttributeStaticOrg( "migrationProgress" );
         String startTime = ld.getBgActStartTime();
         String elapsedTime = ld.getBgActElapsedTime();

         //migration is in process
         out.append( "<tr width=100% >" );
         out.append( "<td bgcolor=#ADBEDA>" );
         // The running view posts through its own ldMigration form. Only Pause and Resume can set
         // act here; there is no abort and no start.
         out.append( "<form name='ldMigration' method=post action='actLdAction.jsp'>" );
         out.append( "<input type=hidden name='object' value='" + escapeHtml( reqObject ) + "'>" );
         out.append( "<input type=hidden name='tab' value='" + reqTab + "'>" );
         out.append( "<input type=hidden name='rights' value='" + escapeHtml( rights ) + "'>" );
         out.append( "<input type=hidden name='act' value=''>" );

         //System box (beginning)
         out.append( "<table width=100% cellpadding=0 cellspacing=1 border=0>" );//Table4

         //System bar
         out.append( "<tr width=100% >" );                                       //Table4
         out.append( "<td bgcolor=#ADBEDA>" );                                   //Table4
         out.append( "<table width=100% cellpadding=1 cellspacing=1 border=0>" ); //Table5

         out.append( "<tr width=100% class=text3 bgcolor=#ADBEDA>" );            //Table5
         out.append( "<td>" );                                                   //Table5
         out.append( "&nbsp;<img src='images/ball-dn.gif' align=absmiddle style='cursor:pointer' " );
         out.append( "onclick=foldTable('mpProgress') name=mpProgressi>&nbsp;&nbsp;" + userBean.getMessage("Migration Progress") );
         out.append( "</td>" );                                                  //Table5
         out.append( "</tr>" );                                                  //Table5

         out.append( "</table>" );                                               //Table4
         out.append( "</td>" );                                                  //Table4
         out.append( "</tr>" );                                                  //Table4

         //System bar parameters
         out.append( "<tr width=100% >" );                                       //Table4
         out.append( "<td bgcolor=#ADBEDA>" );                                   //Table4
         out.append( "<table width=100% cellpadding=2 cellspacing=1 border=0 id=mpProgress>" ); //Table5

         out.append( "<tr>" );                                                   //Table5
         out.append( "<td bgcolor=#D8E0EF class=text4b>" );                      //Table6

         out.append( "<table width=100% border=1 style='border-color: blue'>" ); //Table7
         out.append( "<tr>" );
         out.append( "<td>" );
         //---------------------------------------
         if( "0".equals( mpProgress ) ) {
            out.append( "&nbsp;" );//it can't be empty, or graph will be flawed.
         } else {
            out.append( "<img src='images/bar0.gif' height='15' width='5'>" );
            // The middle bar's width is the progress scaled to at most 97 percent with integer
            // division; e.g. 50 gives 50*97/100 = 48%, and 100 gives 97%. mpProgress must be
            // decimal integer text, or parseInt throws NumberFormatException.
            out.append( "<img src='images/bar1.gif' height='15' width='" + ( Integer.parseInt( mpProgress ) * 97 / 100 ) + "%'>" );
            out.append( "<img src='images/bar2.gif' height='15' width='6'>" );
         }
         //---------------------------------------
         out.append( "</td>" );
         out.append( "</tr>" );

         out.append( "<tr align=center>" );
         // Without a start time only the percentage is shown; otherwise start and elapsed times
         // follow it in parentheses.
         if( startTime == null ) {
            out.append( "<td bgcolor=#D8E0EF class=text5 style='border-style: none;'>" + mpProgress + "%</td>" );  //Table5
         } else {
            out.append( "<td bgcolor=#D8E0EF class=text5 style='border-style: none;'>" + mpProgress + "% (" + userBean.getMessage("Start Time:") + " " + startTime + ", " + userBean.getMessage("Elapsed Time:") + " " + elapsedTime + ")</td>" );  //Table5
         }
         out.append( "</tr>" );
         out.append( "</table>" );                                               //Table7

         //pause/resume button
         String driveActivityState = ld.getAttributeStaticOrg( "driveActivityState" );
		//1: RAIDDriveActiveStatus_Started
		//2: RAIDDriveActiveStatus_Stopped
		//3: RAIDDriveActiveStatus_Suspended
		//4: RAIDDriveActiveStatus_Scheduled

         out.append( "<tr align=center>" );
         out.append( "<td colspan=2>" );
         // Pause is clickable only while driveActivityState is 1, and Resume only while it is 3 or
         // 4; otherwise the button is written disabled and cannot submit. A clickable button
         // writes its action into act through document.forms[0], which holds only while this form
         // is the first form of the page.
         out.append( "<input class=input-p type=submit name='mpPause' value=\"" + userBean.getMessage("Pause") + "\" "
            + ( "1".equals( driveActivityState ) ? "onclick='JavaScript:document.forms[0].act.value=\"migrationPause\";'" : "disabled" ) + ">" );
         out.append( "<input class=input-p type=submit name='mpResume' value=\"" + userBean.getMessage("Resume") + "\" "
            + ( "3".equals( driveActivityState ) || "4".equals( driveActivityState ) ? "onclick='JavaScript:document.forms[0].act.value=\"migrationResume\";'" : "disabled" ) + ">" );
         out.append( "</td>" );
         out.append( "</tr>" );
         out.append( "</td>" );
         out.append( "</tr>" );

         out.append( "</table>" );                                               //Table5
         out.append( "</form>" );
         out.append( "</td>" );
         out.append( "</tr>" );

         //refresh page (every 30 secs.)
         out.append( "<script type='text/javascript'>" );
         // setInterval reloads the same object and tab after 30000 ms. Because the reload replaces
         // the page, the new page decides again which view to show, e.g. the idle view once the
         // activity reads 0.
         out.append( "setInterval( \"location.href='objMod.jsp?object=" + encodeUrlParam( reqObject ) + "&tab=" + reqTab + "';\", 30 * 1000 );" );
         out.append( "</script>" );
      } else if ( "0".equals( activity ) ){
         //migration is idle, show activation bar
         out.append( "<tr width=100% >" );
         out.append( "<td bgcolor=#ADBEDA>" );
         out.append( "<form name='ldMigration' method=post action='actLdAction.jsp'>" );
         out.append( "<input type=hidden name='object' value='" + escapeHtml( reqObject ) + "'>" );
         out.append( "<input type=hidden name='tab' value='" + reqTab + "'>" );
         out.append( "<input type=hidden name='rights' value='" + escapeHtml( rights ) + "'>" );
         out.append( "<input type=hidden name='act' value=''>" );

         out.append( "<table width=100% cellpadding=0 cellspacing=1 border=0>" );//Table3

         //System bar
         out.append( "<tr width=100% >" );                                       //Table3
         out.append( "<td bgcolor=#ADBEDA>" );                                   //Table3
         out.append( "<table width=100% cellpadding=1 cellspacing=1 border=0>" ); //Table4

         out.append( "<tr width=100% class=text3 bgcolor=#ADBEDA>" );            //Table4
         out.append( "<td>" );                                                   //Table4
         out.append( "&nbsp;<img src='images/ball-dn.gif' align=absmiddle style='cursor:pointer' " );
         out.append( "onclick=foldTable('selectDisk') name=selectDiski>&nbsp;&nbsp;" + userBean.getMessage("Migration Parameters") );
         out.append( "</td>" );                                                  //Table4
         out.append( "</tr>" );                                                  //Table4

         out.append( "</table>" );                                               //Table3
         out.append( "</td>" );                                                  //Table3
         out.append( "</tr>" );                                                  //Table3

         //System bar parameters
         out.append( "<tr width=100% >" );                                       //Table3
         out.append( "<td bgcolor=#ADBEDA>" );                                   //Table3
         out.append( "<table width=100% cellpadding=2 cellspacing=1 border=0 id=selectDisk>" ); //Table4

         //Migrate to which RAID level
         out.append( "<tr>" );                                                   //Table4
         out.append( "<td bgcolor=#D8E0EF class=text4b width='40%'>" + userBean.getMessage("Migrate RAID level to") + "</td>" );  //Table5
         out.append( "<td bgcolor=#FFFFFF class=text5>" );                       //Table5

         // iUsedExt and iUnusedExt are computed once and fed to every sourceToTarget test.
         // iUsedExt is also written into the generated chkExt script, so the client checks use the
         // server's count taken at page build time.
         RAIDLevel objRaidLevel = ctrl.getRAIDLevel();
         boolean raid6Supported = objRaidLevel.supportedRAIDLevel(6);
         int iUnusedExt = ld.getUnusedExtentCount();
         int iUsedExt = ld.getAllExtentsRealAssigned().size();
         // raidLevel must be decimal integer text. It is the source level for every sourceToTarget
         // test, and it also picks which client check block the Java switch further down writes.
         int raidLevel = Integer.parseInt( ld.getAttributeOrg( "raidLevel" ) );
         int iSelectedRaidLevel = -1;

         // RAID 5 is pre-chosen when it is a valid target, which stops the RAID 0 and RAID 1
         // options below from taking the selected mark. If RAID 5 is not valid, the first valid
         // option in the order 0, 1, 16, 6, 80 is selected. E.g. with 0 and 6 allowed and 5 not,
         // RAID 0 is selected and RAID 6 is listed unselected.
         if ( objRaidLevel.sourceToTarget( raidLevel, 5, iUsedExt, iUnusedExt, 2 ) ) {
            iSelectedRaidLevel = 5;
         }

         // setField runs on every change of the level, showing the parity count row for value 6
         // and hiding it for any other.
         out.append( "<select class=selectField name=raidLevel onChange='setField(this)'>" );
         //raid0
         if ( objRaidLevel.sourceToTarget( raidLevel, 0, iUsedExt, iUnusedExt, 2 ) ){
            if ( iSelectedRaidLevel == -1) {
               iSelectedRaidLevel = 0;
               out.append( "<option value=0 selected>RAID 0</option>" );
            } else {
               out.append( "<option value=0>RAID 0</option>" );
            }
         }
         //raid1
         if ( objRaidLevel.sourceToTarget( raidLevel, 1, iUsedExt, iUnusedExt, 2 ) ){
            if ( iSelectedRaidLevel == -1) {
               iSelectedRaidLevel = 1;
               out.append( "<option value=1 selected>RAID 1</option>" );
            } else {
               out.append( "<option value=1>RAID 1</option>" );
            }
         }

         //raid5 is selected whenever it is a valid target
         if ( objRaidLevel.sourceToTarget( raidLevel, 5, iUsedExt, iUnusedExt, 2 ) ){
            // This option is marked selected without testing iSelectedRaidLevel. The test is the
            // same call that set iSelectedRaidLevel to 5 above, so the later options then stay
            // unselected.
            out.append( "<option value=5 selected>RAID 5</option>" );
         }

         //raid10
         if ( objRaidLevel.sourceToTarget( raidLevel, 16, iUsedExt, iUnusedExt, 2 ) ){
            if ( iSelectedRaidLevel == -1) {
               iSelectedRaidLevel = 16;
               out.append( "<option value=16 selected>RAID 10</option>" );
            } else {
               out.append( "<option value=16>RAID 10</option>" );
            }
         }
         //raid6
         if ( objRaidLevel.sourceToTarget( raidLevel, 6, iUsedExt, iUnusedExt, 2 ) ){
            if ( iSelectedRaidLevel == -1 ) {
               iSelectedRaidLevel = 6;
               out.append( "<option value=6 selected>RAID 6</option>" );
            } else {
               out.append( "<option value=6>RAID 6</option>" );
            }
         }

         //raid50
         if ( objRaidLevel.sourceToTarget( raidLevel, 80, iUsedExt, iUnusedExt, 2 ) ){
            if ( iSelectedRaidLevel == -1 ){
               iSelectedRaidLevel = 80;
               out.append( "<option value=80 selected>RAID 50</option>" );
            } else {
               out.append( "<option value=80>RAID 50</option>" );
            }
         }

         out.append( "</select>" );

         out.append( "</td>" );                                                  //Table5
         out.append( "</tr>" );                                                  //Table5

         // The parity count row is written only when the controller supports RAID 6, and it starts
         // hidden; it offers 2 or 3, with 2 preselected.
         if ( raid6Supported ){
            out.append( "<tr id='parityCountField' style='display: none;'>" );
            out.append( "<td bgcolor=#D8E0EF class=text4b width='40%'>" + userBean.getMessage( "Parity Count" ) + "</td>" );  //Table5
            out.append( "<td bgcolor=#FFFFFF class=text5>" );                       //Table5

            out.append( "<select id='parityCount' class=selectField name='parityCount'>" );
            out.append( "<option value=2 selected>2</option>" );
            out.append( "<option value=3>3</option>" );
            out.append( "</select>" );

            out.append( "</td>" );                                                  //Table5
            out.append( "</tr>" );                                                  //Table5
         }

         // setField returns at once when the parity row was not written, so changing the level on
         // a controller without RAID 6 has no visible effect. ylib_show and ylib_hide are page
         // functions.
         out.append( "<script type='text/javascript'>" );
         out.append( "var parityCountField = document.getElementById( 'parityCountField' );" );
         out.append( "function setField(s){" );
         out.append( "	if ( parityCountField == null ) {" );
         out.append( "		return;" );
         out.append( "	}" );
         out.append( "	var raidLevel = s.options[ s.selectedIndex ].value;" );
         out.append( "	if ( raidLevel == 6 ) {" );
         out.append( "		ylib_show(parityCountField);" );
         out.append( "	} else {" );
         out.append( "		ylib_hide(parityCountField);" );
         out.append( "	}" );
         out.append( "}" );
         // When RAID 6 ended up preselected, the parity row is shown as the page loads, since
         // setField runs only on a change event.
         if( iSelectedRaidLevel == 6 ) {
            out.append( "	ylib_show(parityCountField);" );
         }
         out.append( "</script>" );

         //Start Now area
         out.append( "<tr>" );                                                   //Table4
         out.append( "<td bgcolor=#FFFFFF class=text5 colspan='2'>" );                      //Table5
         //physical drive
         StringBuffer expExt = expExt( userBean, ctrl, ld, "physicalDrive" );
         // physicalDrive is both the hidden field expExt writes and the name selectedCount counts
         // in chkExt, so the names must agree. A null result means no drive can take part and only
         // a message is shown; the Start Now button below is written in either case.
         if( expExt == null ) {
            out.append( userBean.getMessage( "There are no drives available." ) );
         } else {
            out.append( expExt );
         }

         out.append( "</td>" );                                                  //Table5
         out.append( "</tr>" );                                                  //Table5

         out.append( "</table>" );                                               //Table4
         out.append( "</td>" );                                                  //Table4
         out.append( "</tr>" );                                                  //Table4

         out.append( "<tr align=center>" );
         out.append( "<td colspan=2>" );
         // This is a plain button, not a submit: chkExtAndSubmit validates the extent choice, asks
         // for confirmation, then sets act to migrationStart and submits.
         out.append( "<input class=input-p type=button name='expStart' value=\"" + userBean.getMessage("Start Now") + "\" onclick='chkExtAndSubmit()'>" );
         out.append( "</td>" );
         out.append( "</tr>" );

         //Schedule bar
         out.append( "<tr width=100% >" );                                       //Table3
         out.append( "<td bgcolor=#ADBEDA>" );                                   //Table3
         out.append( "<table width=100% cellpadding=1 cellspacing=1 border=0>" );//Table4

         out.append( "<tr width=100% class=text3 bgcolor=#ADBEDA>" );            //Table4
         out.append( "<td>" );                                                   //Table4
         out.append( "&nbsp;<img src='images/ball-dn.gif' align=absmiddle style='cursor:pointer' " );
         out.append( "onclick=foldTable('mgSchedule') name=mgSchedulei>&nbsp;&nbsp;" + userBean.getMessage("Schedule") );
         out.append( "</td>" );                                                  //Table4
         out.append( "</tr>" );                                                  //Table4

         out.append( "</table>" );                                               //Table4
         out.append( "</td>" );                                                  //Table4
         out.append( "</tr>" );                                                  //Table4

         //Schedule bar parameters
         out.append( "<tr width=100% >" );                                       //Table3
         out.append( "<td bgcolor=#ADBEDA>" );                                   //Table3
         out.append( "<table width=100% cellpadding=2 cellspacing=1 border=0 id=mgSchedule>" ); //Table4

         // The stored one-time schedule is looked up by object and migrationStart, and scheduling
         // posts act=migrationSche. Passing physicalDrive lets the restore script reselect the
         // saved extents in the picker drawn above.
         out.append( drawSchedule( userBean, "ldMigration", reqObject, "migrationStart", "migrationSche", "physicalDrive" ) );

         out.append( "<script language=JavaScript>" );
         out.append( "foldTable( 'mgSchedule' );" );
         out.append( "</script>" );

         out.append( "</table>" );                                               //Table4
         out.append( "</td>" );                                                  //Table4
         out.append( "</tr>" );                                                  //Table4

         out.append( "<script language='JavaScript'>" );
         // raidLevel in the script is its handle on the level select; the generated switch reads
         // the select's current value each time chkExt runs.
         out.append( "var raidLevel = document.getElementsByName( 'raidLevel' )[0];" );

         out.append( "function chkExtAndSubmit() {" );
         out.append( "if ( !chkExt() ) {" );
         out.append( "return;" );
         out.append( "}" );
         out.append( "if ( !confirm( '" + userBean.getMessage("Are you sure to start migration?") + "' ) ) {" );
         out.append( "return;" );
         out.append( "}" );
         // act gets migrationStart only after both the extent check and the confirmation pass;
         // document.forms[0] must be this ldMigration form.
         out.append( "document.forms[0].act.value='migrationStart';" );
         out.append( "document.forms[0].submit();" );
         out.append( "}" );

         // chkExt counts the selected extents as iSelExt and adds the server's count of extents in
         // use to get iTotalExt. The even flags feed the RAID 10 and RAID 50 checks and the
         // wording of their alerts. E.g. iUsedExt 3 and two selected give iTotalExt 5, with
         // isUsedEven and isTotalEven both false.
         out.append( "function chkExt() {" );
         out.append( "var iSelExt = selectedCount( 'physicalDrive' );" );
         out.append( "var iUsedExt = " + iUsedExt + ";" );
         out.append( "var isUsedEven = ( ( iUsedExt % 2 ) == 0 );" );
         out.append( "var iTotalExt = iUsedExt + iSelExt;" );
         out.append( "var isTotalEven = ( ( iTotalExt % 2 ) == 0 );" );

         // iParity takes the chosen parity count when the RAID 6 row was written, else 2. The - 0
         // turns the option text into a number, so the sums below add instead of concatenating
         // strings.
         out.append( "var parityCount = document.getElementById( 'parityCount' );" );
         out.append( "if ( parityCount != null ) {" );
         out.append( "var iParity = parityCount.options[parityCount.selectedIndex].value - 0;" );
         out.append( "} else {" );
         out.append( "var iParity = 2;" );
         out.append( "}" );

         //client-side drive count check, depending on the current RAID level
         switch( raidLevel ){
            // The Java switch on the current level decides which JavaScript switch is written;
            // each block lists the targets allowed from that level with its own minimum total. A
            // current level with no case here writes no block, so chkExt then returns true for any
            // choice. Inside a written block, a target value not listed reaches default and
            // returns false.
            case 0:
               out.append( "switch ( raidLevel.options[raidLevel.selectedIndex].value ) {" );
               out.append( "	case '0':" );
               // RAID 0 to RAID 0 needs at least one more extent: 2 in use gives an expected total
               // of 3.
               out.append( "		var expectedTotalExts = iUsedExt + 1;" );
               out.append( "		if ( iTotalExt < expectedTotalExts ) { ");
               appendAlertMigrationWraningMessage( out, userBean, false );
               out.append( "            return false; }" );
               out.append( "		break;" );
               out.append( "	case '1':" );
               // RAID 1 needs exactly one selected extent; expectedTotalExts is still set to 2
               // because the alert text subtracts iUsedExt from it.
               out.append( "		var expectedTotalExts = 2;" );
               out.append( "		if ( iSelExt != 1 ) {" );
               appendAlertMigrationWraningMessage( out, userBean, false );
               out.append( "            return false; }" );
               out.append( "		break;" );
               out.append( "	case '5':" );
               out.append( "		var expectedTotalExts = iUsedExt + 1;" );
               // RAID 5 needs at least one added extent and at least 3 in total: 1 in use gives an
               // expected total of 3, so two must be selected.
               out.append( "		if ( expectedTotalExts < 3 ) { expectedTotalExts = 3; }" );
               out.append( "		if ( iTotalExt < expectedTotalExts ) {" );
               appendAlertMigrationWraningMessage( out, userBean, false );
               out.append( "            return false; }" );
               out.append( "		break;" );
               out.append( "	case '16':" );
               // RAID 10 from RAID 0 needs twice the used count, at least 4, and an even total.
               // E.g. 3 in use gives 6: selecting 2 makes 5, which is odd, and the alert asks for
               // at least 3 more, an odd number since 3 in use is odd.
               out.append( "		var expectedTotalExts = 2 * iUsedExt;" );
               out.append( "		if ( expectedTotalExts < 4 ) { expectedTotalExts = 4; }" );
               out.append( "		if ( !isTotalEven || ( iTotalExt < expectedTotalExts ) ) { " );
               appendAlertMigrationWraningMessage( out, userBean, true );
               out.append( "            return false; }" );
               out.append( "		break;" );
               out.append( "	case '80':" );
               // RAID 50 needs two more than in use, at least 6 in total, and an even total; e.g.
               // 5 in use gives an expected 7, so with the even rule 3 must be selected to reach
               // 8.
               out.append( "		var expectedTotalExts = iUsedExt + 2;" );
               out.append( "		if ( expectedTotalExts < 6 ) { expectedTotalExts = 6; }" );
               out.append( "		if ( !isTotalEven || ( iTotalExt < expectedTotalExts ) ) { " );
               appendAlertMigrationWraningMessage( out, userBean, true );
               out.append( "            return false; }" );
               out.append( "		break;" );

               out.append( "	case '6':" );
               // RAID 6 needs the extents in use plus as many as the parity count: 3 in use with
               // parity 2 gives 5.
               out.append( "		var expectedTotalExts = iUsedExt + iParity;" );
               out.append( "		if ( iTotalExt < expectedTotalExts ) { " );
               appendAlertMigrationWraningMessage( out, userBean, false );
               out.append( "            return false; }" );
               out.append( "		break;" );

               out.append( "	default:" );
               out.append( "		return false;" );
               out.append( "}" );
               break;
            case 1:
               out.append( "switch ( raidLevel.options[raidLevel.selectedIndex].value ) {" );
               // RAID 0 as a target carries no count check from this level or any level below, so
               // any selection passes.
               out.append( "	case '0':" );
               out.append( "		break;" );
               out.append( "	case '5':" );
               out.append( "		var expectedTotalExts = iUsedExt + 1;" );
               out.append( "		if ( iTotalExt < expectedTotalExts ) { " );
               appendAlertMigrationWraningMessage( out, userBean, false );
               out.append( "            return false; }" );
               out.append( "		break;" );
               out.append( "	case '16':" );
               // RAID 10 from RAID 1 needs an even total of at least 4 and at least one selected
               // extent, since iTotalExt <= iUsedExt holds only when none was chosen.
               out.append( "		var expectedTotalExts = 4;" );
               out.append( "		if ( !isTotalEven || ( iTotalExt < expectedTotalExts ) || ( iTotalExt <= iUsedExt ) ) { " );
               appendAlertMigrationWraningMessage( out, userBean, true );
               out.append( "            return false; }" );
               out.append( "		break;" );
               out.append( "	case '80':" );
               out.append( "		var expectedTotalExts = 6;" );
               out.append( "		if ( !isTotalEven || ( iTotalExt < expectedTotalExts ) ) { " );
               appendAlertMigrationWraningMessage( out, userBean, true );
               out.append( "            return false; }" );
               out.append( "		break;" );

               out.append( "	case '6':" );
               // RAID 6 from RAID 1 needs a total of 1 plus the parity count: parity 3 needs 4.
               out.append( "		var expectedTotalExts = 1 + iParity;" );
               out.append( "		if ( iTotalExt < expectedTotalExts  ) { " );
               appendAlertMigrationWraningMessage( out, userBean, false );
               out.append( "            return false; }" );
               out.append( "		break;" );

               out.append( "	default:" );
               out.append( "		return false;" );
               out.append( "}" );
               break;
            case 5:
               out.append( "switch ( raidLevel.options[raidLevel.selectedIndex].value ) {" );
               out.append( "	case '0':" );
               out.append( "		break;" );
               out.append( "	case '5':" );
               out.append( "		var expectedTotalExts = iUsedExt + 1;" );
               out.append( "		if ( iTotalExt < expectedTotalExts ) { " );
               appendAlertMigrationWraningMessage( out, userBean, false );
               out.append( "            return false; }" );
               out.append( "		break;" );
               out.append( "	case '16':" );
               // From RAID 5, RAID 10 needs twice one less than the used count, with an even
               // total: 4 in use gives 6, so at least 2 more, even in number.
               out.append( "		var expectedTotalExts = 2 * ( iUsedExt - 1 );" );
               out.append( "		if ( !isTotalEven || ( iTotalExt < expectedTotalExts ) ) { " );
               appendAlertMigrationWraningMessage( out, userBean, true );
               out.append( "            return false; }" );
               out.append( "		break;" );
               out.append( "	case '80':" );
               // With an even total the minimum is used + 2, with an odd one used + 1, and never
               // below 6. An odd total fails the even test either way, so the odd branch only
               // changes the number in the alert.
               out.append( "		var expectedTotalExts = (  isTotalEven ) ? iUsedExt + 2 : iUsedExt + 1;" );
               out.append( "		if ( expectedTotalExts < 6 ) { expectedTotalExts = 6; }" );
               out.append( "		if ( !isTotalEven || ( iTotalExt < expectedTotalExts ) ) { " );
               appendAlertMigrationWraningMessage( out, userBean, true );
               out.append( "            return false; }" );
               out.append( "		break;" );

               out.append( "	case '6':" );
               // RAID 6 from RAID 5 needs used - 1 + parity: 4 in use with parity 2 gives 5.
               out.append( "		var expectedTotalExts = iUsedExt - 1 + iParity;" );
               out.append( "		if ( iTotalExt < expectedTotalExts ) { " );
               appendAlertMigrationWraningMessage( out, userBean, false );
               out.append( "            return false; }" );
               out.append( "		break;" );

              out.append( "	default:" );
              out.append( "		return false;" );
              out.append( "}" );
              break;
            case 6:
               out.append( "switch ( raidLevel.options[raidLevel.selectedIndex].value ) {" );
               out.append( "	case '0':" );
               out.append( "		break;" );
               out.append( "	case '5':" );
               out.append( "		var expectedTotalExts = iUsedExt + 1;" );
               out.append( "		if ( iTotalExt < expectedTotalExts ) { " );
               appendAlertMigrationWraningMessage( out, userBean, false );
               out.append( "            return false; }" );
               out.append( "		break;" );
               out.append( "	case '16':" );
               out.append( "		var expectedTotalExts = 4;" );
               out.append( "		if ( !isTotalEven || ( iTotalExt < expectedTotalExts ) ) { " );
               appendAlertMigrationWraningMessage( out, userBean, true );
               out.append( "            return false; }" );
               out.append( "		break;" );
               out.append( "	case '80':" );
               out.append( "		var expectedTotalExts = 6;" );
               out.append( "		if ( !isTotalEven || ( iTotalExt < expectedTotalExts ) ) { " );
               appendAlertMigrationWraningMessage( out, userBean, true );
               out.append( "            return false; }" );
               out.append( "		break;" );

               out.append( "	case '6':" );
               // RAID 6 to RAID 6 needs one more extent than in use, whatever the parity count.
               out.append( "		var expectedTotalExts = iUsedExt + 1;" );
               out.append( "		if ( iTotalExt < expectedTotalExts ) { " );
               appendAlertMigrationWraningMessage( out, userBean, false );
               out.append( "            return false; }" );
               out.append( "		break;" );

               out.append( "	default:" );
               out.append( "		return false;" );
               out.append( "}" );
               break;
            case 16:
               out.append( "switch ( raidLevel.options[raidLevel.selectedIndex].value ) {" );
               out.append( "	case '0':" );
               out.append( "		break;" );
               // From RAID 10, RAID 5 passes with any selection, as does RAID 0.
               out.append( "	case '5':" );
               out.append( "		break;" );
               out.append( "	case '16':" );
               // RAID 10 to RAID 10 grows by at least 2 with an even total: 4 in use needs 6.
               out.append( "		var expectedTotalExts = iUsedExt + 2;" );
               out.append( "		if ( !isTotalEven || ( iTotalExt < expectedTotalExts ) ) { " );
               appendAlertMigrationWraningMessage( out, userBean, true );
               out.append( "            return false; }" );
               out.append( "		break;" );

               out.append( "	case '80':" );
               // RAID 50 from RAID 10 needs at least as many as in use, no fewer than 6, and an
               // even total: 4 in use gives 6, and 8 in use gives 8.
               out.append( "		var expectedTotalExts = iUsedExt;" );
               out.append( "		if ( expectedTotalExts < 6 ) { expectedTotalExts = 6; }" );
               out.append( "		if ( !isTotalEven || ( iTotalExt < expectedTotalExts ) ) { " );
               appendAlertMigrationWraningMessage( out, userBean, true );
               out.append( "            return false; }" );
               out.append( "		break;" );

               out.append( "	case '6':" );
               // JavaScript division is not integer division: 4 in use with parity 2 gives 2 + 2 =
               // 4, while 5 in use gives 4.5, which a total of 5 meets.
               out.append( "		var expectedTotalExts = ( iUsedExt / 2 ) + iParity;" );
               out.append( "		if ( iTotalExt < expectedTotalExts ) { " );
               appendAlertMigrationWraningMessage( out, userBean, false );
               out.append( "            return false; }" );
               out.append( "		break;" );

               out.append( "	default:" );
               out.append( "		return false;" );
               out.append( "}" );
               break;
            case 80:
               out.append( "switch ( raidLevel.options[raidLevel.selectedIndex].value ) {" );
               out.append( "	case '0':" );
               out.append( "		break;" );
               out.append( "	case '5':" );
               out.append( "		break;" );
               out.append( "	case '16':" );
               // From RAID 50, RAID 10 only needs an even total, so this alert names no count; no
               // minimum is computed for it.
               out.append( "\t\tif ( !isTotalEven ) { alert( \"" + userBean.getMessage( "New LD needs to be an even number of drives." ) + "\" ); return false; }" );
               out.append( "		break;" );

               out.append( "	case '80':" );
               out.append( "		var expectedTotalExts = iUsedExt + 2;" );
               out.append( "		if ( !isTotalEven || ( iTotalExt < expectedTotalExts ) ) { " );
               appendAlertMigrationWraningMessage( out, userBean, true );
               out.append( "            return false; }" );
               out.append( "		break;" );

               out.append( "	case '6':" );
               out.append( "		break;" );

               out.append( "	default:" );
               out.append( "		return false;" );
               out.append( "}" );
               break;
            default:
               break;
         }

         // Reached when the chosen target passed its check, or when the current level wrote no
         // check block.
         out.append( "return true;" );
         out.append( "}" );
         out.append( "</script>" );

         out.append( "</table>" );                                               //Table3
         out.append( "</form>" );
         out.append( "</td>" );                                                  //Table2
         out.append( "</tr>" );                                                  //Table2
      }

      return out;
   }

//Rebuild
   public static StringBuffer drawRebuild( UserBean userBean, Element currentTab, Controller ctrl, LogicalDrive ld, String reqObject, int reqTab, String rights ) {
      // Picks one of three views: a restart form when driveActivityState is 2, a progress view
      // with pause, resume and abort while activity is 2, or a drive picker with Start Now and a
      // one-time schedule while activity is 0. Any other combination returns an empty buffer.
      StringBuffer out = new StringBuffer();
      String raidActivity;
      // Refresh comes first here, so the branch is chosen from refreshed values; the migration,
      // sync and initialization tabs read the activity before refreshing.
      ld.refresh();
      raidActivity = ld.getActivity();
      String driveActivityState = ld.getAttributeOrg( "driveActivityState" );
		//"1" : RAIDDriveActiveStatus_Started
		//"2" : RAIDDriveActiveStatus_Stopped
		//"3" : RAIDDriveActiveStatus_Suspended

      //raidActivity=1 -> sync
      //raidActivity=2 -> rebuild
      //raidActivity=3 -> migration

      boolean isIdel = false;//no rebuild in process
      boolean isRebuilding = false;//rebuild in process
      boolean isAborted = false;//raid rebuilt failed

	   //setup flag for next step
      if( "0".equals( raidActivity ) ){
         isIdel = true;
      }
      // The three flags are set independently and can hold together; the if-else chain below gives
      // aborted, then rebuilding, then idle the priority, so state 2 shows Restart whatever the
      // activity.
      if( "2".equals( raidActivity ) ) {
         isRebuilding = true;
      }
      if( "2".equals( driveActivityState ) ){
         isAborted = true;
      }

	   //process raid status according to flag
      if( isAborted ){
         //show abort info and a restart button
         out.append( "<tr width=100% >" );
         out.append( "<td bgcolor=#ADBEDA>" );
         // Each view writes its own ldRebuild form with the same hidden fields; act stays empty
         // until a button's click handler fills it.
         out.append( "<form name='ldRebuild' method=post action='actLdAction.jsp'>" );
         out.append( "<input type=hidden name='object' value='" + escapeHtml( reqObject ) + "'>" );
         out.append( "<input type=hidden name='tab' value='" + reqTab + "'>" );
         out.append( "<input type=hidden name='rights' value='" + escapeHtml( rights ) + "'>" );
         out.append( "<input type=hidden name='act' value=''>" );

         //System box (beginning)
         out.append( "<table width=100% cellpadding=0 cellspacing=1 border=0>" );//Table4

         //System bar
         out.append( "<tr width=100% >" );                                       //Table4
         out.append( "<td bgcolor=#ADBEDA>" );                                   //Table4
         out.append( "<table width=100% cellpadding=1 cellspacing=1 border=0>" ); //Table5

         out.append( "<tr width=100% class=text3 bgcolor=#ADBEDA>" );            //Table5
         out.append( "<td>" );                                                   //Table5
         out.append( "&nbsp;<img src='images/ball-dn.gif' align=absmiddle style='cursor:pointer' " );
         out.append( "onclick=foldTable('rbParameters') name=rbParametersi>&nbsp;&nbsp;" + userBean.getMessage("Rebuild") );
         out.append( "</td>" );                                                  //Table5
         out.append( "</tr>" );                                                  //Table5

         out.append( "</table>" );                                               //Table4
         out.append( "</td>" );                                                  //Table4
         out.append( "</tr>" );                                                  //Table4

         //System bar parameters
         out.append( "<tr width=100% >" );                                       //Table4
         out.append( "<td bgcolor=#ADBEDA>" );                                   //Table4
         out.append( "<table width=100% cellpadding=2 cellspacing=1 border=0 id=rbParameters>" ); //Table5

         out.append( "<tr class=text4>" );                                       //Table5
         out.append( "<td bgcolor=#D8E0EF>" );                                   //Table6
         out.append( userBean.getMessage("Restart to rebuild a Logical Drive.") );
         out.append( "</td>" );                                                  //Table6
         out.append( "</tr>" );                                                  //Table5

         //restart button
         out.append( "<tr align=center>" );
         out.append( "<td colspan=2>" );
         // Restart is always enabled; its click sets act to rebuildRestart through
         // document.forms[0] before the submit.
         out.append( "<input class=input-p type=submit name='rbRestart' value=\"" + userBean.getMessage("Restart") + "\" "
            + "onclick='JavaScript:document.forms[0].act.value=\"rebuildRestart\";'" + ">" );
         out.append( "</td>" );
         out.append( "</tr>" );

         out.append( "</td>" );
         out.append( "</tr>" );
         out.append( "</table>" );                                               //Table5

         out.append( "</form>" );
         out.append( "</td>" );
         out.append( "</tr>" );
      }else if( isRebuilding ) {
         //show running rebuild and progress info
         String rbProgress = ld.getAttributeStaticOrg( "rebuildProgress" );
         String startTime = ld.getBgActStartTime();
         String elapsedTime = ld.getBgActElapsedTime();

         out.append( "<tr width=100% >" );
         out.append( "<td bgcolor=#ADBEDA>" );
         out.append( "<form name='ldRebuild' method=post action='actLdAction.jsp'>" );
         out.append( "<input type=hidden name='object' value='" + escapeHtml( reqObject ) + "'>" );
         out.append( "<input type=hidden name='tab' value='" + reqTab + "'>" );
         out.append( "<input type=hidden name='rights' value='" + escapeHtml( rights ) + "'>" );
         out.append( "<input type=hidden name='act' value=''>" );

         //System box (beginning)
         out.append( "<table width=100% cellpadding=0 cellspacing=1 border=0>" );//Table4

         //System bar
         out.append( "<tr width=100% >" );                                       //Table4
         out.append( "<td bgcolor=#ADBEDA>" );                                   //Table4
         out.append( "<table width=100% cellpadding=1 cellspacing=1 border=0>" ); //Table5

         out.append( "<tr width=100% class=text3 bgcolor=#ADBEDA>" );            //Table5
         out.append( "<td>" );                                                   //Table5
         out.append( "&nbsp;<img src='images/ball-dn.gif' align=absmiddle style='cursor:pointer' " );
         out.append( "onclick=foldTable('rbProgress') name=rbProgressi>&nbsp;&nbsp;" + userBean.getMessage("Rebuild Progress") );
         out.append( "</td>" );                                                  //Table5
         out.append( "</tr>" );                                                  //Table5

         out.append( "</table>" );                                               //Table4
         out.append( "</td>" );                                                  //Table4
         out.append( "</tr>" );                                                  //Table4

         //System bar parameters
         out.append( "<tr width=100% >" );                                       //Table4
         out.append( "<td bgcolor=#ADBEDA>" );                                   //Table4
         out.append( "<table width=100% cellpadding=2 cellspacing=1 border=0 id=rbProgress>" ); //Table5

         out.append( "<tr>" );                                                   //Table5
         out.append( "<td bgcolor=#D8E0EF class=text4b>" );                      //Table6

         out.append( "<table width=100% border=1 style='border-color: blue'>" ); //Table7
         out.append( "<tr>" );
         out.append( "<td>" );
         //---------------------------------------
         if( "0".equals( rbProgress ) ) {
            out.append( "&nbsp;" );//it can't be empty, or graph will be flawed.
         } else {
            out.append( "<img src='images/bar0.gif' height='15' width='5'>" );
            // Same scaling as the other bars: 25 gives 25*97/100 = 24%, the remainder dropped.
            out.append( "<img src='images/bar1.gif' height='15' width='" + ( Integer.parseInt(rbProgress) * 97 / 100 ) + "%'>" );
            out.append( "<img src='images/bar2.gif' height='15' width='6'>" );
         }
         //---------------------------------------
         out.append( "</td>" );
         out.append( "</tr>" );

         out.append( "<tr align=center>" );
         if( startTime == null ) {
            out.append( "<td bgcolor=#D8E0EF class=text5 style='border-style: none;'>" + rbProgress + "%</td>" );  //Table5
         } else {
            out.append( "<td bgcolor=#D8E0EF class=text5 style='border-style: none;'>" + rbProgress + "% (" + userBean.getMessage("Start Time:") + " " + startTime + ", " + userBean.getMessage("Elapsed Time:") + " " + elapsedTime + ")</td>" );  //Table5
         }
         out.append( "</tr>" );
         out.append( "</table>" );                                               //Table7

         //pause/resume/abort button
         out.append( "<tr align=center>" );
         out.append( "<td colspan=2>" );
         out.append( "<input class=input-p type=submit name='rbPause' value=\"" + userBean.getMessage("Pause") + "\" "
            + ( "1".equals( driveActivityState) ? "onclick='JavaScript:document.forms[0].act.value=\"rebuildPause\";'" : "disabled" ) + ">" );
         out.append( "<input class=input-p type=submit name='rbResume' value=\"" + userBean.getMessage("Resume") + "\" "
            + ( "3".equals( driveActivityState) || "4".equals( driveActivityState) ? "onclick='JavaScript:document.forms[0].act.value=\"rebuildResume\";'" : "disabled" ) + ">" );
         // Abort follows the Pause rule and is enabled only while the state is 1; Resume is
         // enabled for 3 or 4.
         out.append( "<input class=input-p type=submit name='rbAbort' value=\"" + userBean.getMessage("Abort") + "\" "
            + ( "1".equals( driveActivityState) ? "onclick='JavaScript:document.forms[0].act.value=\"rebuildAbort\";'" : "disabled" ) + ">" );
         out.append( "</td>" );
         out.append( "</tr>" );

         out.append( "</td>" );
         out.append( "</tr>" );
         out.append( "</table>" );                                               //Table5

         out.append( "</form>" );
         out.append( "</td>" );
         out.append( "</tr>" );

         //refresh page (every 30 secs.)
         out.append( "<script type='text/javascript'>" );
         out.append( "setInterval( \"location.href='objMod.jsp?object=" + encodeUrlParam( reqObject ) + "&tab=" + reqTab + "';\", 30 * 1000 );" );
         out.append( "</script>" );
      }else if(isIdel) {
         //show idle info and start button
         out.append( "<tr width=100% >" );
         out.append( "<td bgcolor=#ADBEDA>" );
         out.append( "<form name='ldRebuild' method=post action='actLdAction.jsp'>" );
         out.append( "<input type=hidden name='object' value='" + escapeHtml( reqObject ) + "'>" );
         out.append( "<input type=hidden name='tab' value='" + reqTab + "'>" );
         out.append( "<input type=hidden name='rights' value='" + escapeHtml( rights ) + "'>" );
         out.append( "<input type=hidden name='act' value=''>" );

         out.append( "<table width=100% cellpadding=0 cellspacing=1 border=0>" );//Table3

         //System bar
         out.append( "<tr width=100% >" );                                       //Table3
         out.append( "<td bgcolor=#ADBEDA>" );                                   //Table3
         out.append( "<table width=100% cellpadding=1 cellspacing=1 border=0>" ); //Table4

         out.append( "<tr width=100% class=text3 bgcolor=#ADBEDA>" );            //Table4
         out.append( "<td>" );                                                   //Table4
         out.append( "&nbsp;<img src='images/ball-dn.gif' align=absmiddle style='cursor:pointer' " );
         out.append( "onclick=foldTable('selectDisk') name=selectDiski>&nbsp;&nbsp;" + userBean.getMessage("Select available drive(s) to rebuild.") );
         out.append( "</td>" );                                                  //Table4
         out.append( "</tr>" );                                                  //Table4

         out.append( "</table>" );                                               //Table3
         out.append( "</td>" );                                                  //Table3
         out.append( "</tr>" );                                                  //Table3

         //System bar parameters
         out.append( "<tr width=100% >" );                                       //Table3
         out.append( "<td bgcolor=#ADBEDA>" );                                   //Table3
         out.append( "<table width=100% cellpadding=2 cellspacing=1 border=0 id=selectDisk>" ); //Table4

         out.append( "<tr>" );                                                   //Table4
         //---------------------------------------
         out.append( "<td bgcolor=#FFFFFF class=text5>" );
         // rbExt returns null when no drive can take part; then only a message is shown, with no
         // Start Now button, schedule or check script.
         StringBuffer rbExt = rbExt( userBean, ctrl, ld, "physicalDrive" );
         if( rbExt == null ) {
            out.append( userBean.getMessage( "There are no drives available." ) );
         } else {
            out.append( rbExt );
         }
         //---------------------------------------
         out.append( "</td>" );                                                  //Table5
         out.append( "</tr>" );                                                  //Table5

         out.append( "</table>" );                                               //Table4
         out.append( "</td>" );                                                  //Table4
         out.append( "</tr>" );                                                  //Table4

         // Start Now, the schedule panel and chkExt are written only when the picker was drawn;
         // drawSchedule's check() calls chkExt, so these belong together.
         if ( rbExt != null ) {
            //Start Now area
            out.append( "<tr align=center>" );
            out.append( "<td colspan=2>" );
            out.append( "<input class=input-p type=button name='rbStart' value=\"" + userBean.getMessage("Start Now") + "\" onclick='chkExtAndSubmit()'>" );
            out.append( "</td>" );
            out.append( "</tr>" );

            //Schedule bar
            out.append( "<tr width=100% >" );                                       //Table3
            out.append( "<td bgcolor=#ADBEDA>" );                                   //Table3
            out.append( "<table width=100% cellpadding=1 cellspacing=1 border=0>" );//Table4

            out.append( "<tr width=100% class=text3 bgcolor=#ADBEDA>" );            //Table4
            out.append( "<td>" );                                                   //Table4
            out.append( "&nbsp;<img src='images/ball-dn.gif' align=absmiddle style='cursor:pointer' " );
            out.append( "onclick=foldTable('rbSchedule') name=rbSchedulei>&nbsp;&nbsp;" + userBean.getMessage("Schedule") );
            out.append( "</td>" );                                                  //Table4
            out.append( "</tr>" );                                                  //Table4

            out.append( "</table>" );                                               //Table4
            out.append( "</td>" );                                                  //Table4
            out.append( "</tr>" );                                                  //Table4

            //Schedule bar parameters
            out.append( "<tr width=100% >" );                                       //Table3
            out.append( "<td bgcolor=#ADBEDA>" );                                   //Table3
            out.append( "<table width=100% cellpadding=2 cellspacing=1 border=0 id=rbSchedule>" ); //Table4

            // The stored schedule is looked up by rebuildStart and scheduling posts
            // act=rebuildSche; the saved extents are reselected in the physicalDrive picker.
            out.append( drawSchedule( userBean, "ldRebuild", reqObject, "rebuildStart", "rebuildSche", "physicalDrive" ) );

            out.append( "<script language=JavaScript>" );
            out.append( "foldTable( 'rbSchedule' );" );
            out.append( "</script>" );

            out.append( "</table>" );                                               //Table4
            out.append( "</td>" );                                                  //Table4
            out.append( "</tr>" );                                                  //Table4

            out.append( "<script language='JavaScript'>" );
            out.append( "function chkExtAndSubmit() {" );
            out.append( "if ( !chkExt() ) {" );
            out.append( "return;" );
            out.append( "}" );
            // Unlike migration, a rebuild start asks for no confirmation once chkExt passes.
            out.append( "document.forms[0].act.value='rebuildStart';" );
            out.append( "document.forms[0].submit();" );
            out.append( "}" );

            out.append( "function chkExt() {" );
            out.append( "var iSelExt = selectedCount( 'physicalDrive' );" );
            // The allowed number of selected drives depends on level and status: RAID 6 with
            // driveStatus 1 allows 1 up to parityCount, RAID 6 otherwise allows 1 up to the number
            // of missing extents, and any other level exactly 1.
            String raidLevel = ld.getAttributeOrg( "raidLevel" );
            String status = ld.getAttributeStaticOrg( "driveStatus" );

            if( "6".equals( raidLevel ) ) {
               if( "1".equals( status ) ) {
                  String parityCount = ld.getAttributeOrg( "parityCount" );
                  // parityCount is written into the script as a bare number, so it must be numeric
                  // text.
                  out.append( "if ( iSelExt < 1 || iSelExt > " + parityCount + " ) { alert( \"" + userBean.getMessage("Please select less than or equal to") + " " + parityCount + " " + userBean.getMessage("drive(s)") + ".\" ); return false; }" );
               }else{
                  //at most as many drives as extents are missing
                  int iExtentCount = ld.getExtentCount();
                  // Missing extents are the extent count minus the extents present: 6 expected and
                  // 4 present allow 1 or 2 drives.
                  int iTotalExts = ld.getAllExtent().size();

                  out.append( "if ( iSelExt < 1 || iSelExt > " + ( iExtentCount - iTotalExts ) + " ) { alert( \"" + userBean.getMessage("Please select less than or equal to") + " " + ( iExtentCount - iTotalExts ) + " " + userBean.getMessage("drive(s)") + ".\" ); return false; }" );
               }
            }else{
               out.append( "if ( iSelExt != 1 ) { alert( \"" + userBean.getMessage("Please select 1 drive.") + "\" ); return false; }" );
            }

            out.append( "return true;" );
            out.append( "}" );
            out.append( "</script>" );
         }

         out.append( "</table>" );                                               //Table3
         out.append( "</form>" );

         out.append( "<script language='JavaScript'>" );
         out.append( "if ( selectedCount( 'physicalDrive' ) == 0 ) {" );
         out.append( "}" );
         out.append( "</script>" );

         out.append( "</td>" );                                                  //Table2
         out.append( "</tr>" );                                                  //Table2
      }

      return out;
   }

//Synchronization
   public static StringBuffer drawSynchronization( UserBean userBean, Element currentTab, Controller ctrl, LogicalDrive ld, String reqObject, int reqTab, String rights ) {
      // Shows progress while activity is 1 (sync) or 5 (redundancy check), titled by which one
      // runs. While idle (0) it shows the policy choice, Start Now and a recurring schedule. Other
      // activities return an empty buffer. Both views post through the form ldSync.
      StringBuffer out = new StringBuffer();

      String raidActivity = ld.getActivity();
      //raidActivity=0 -> idle
      //raidActivity=1 -> sync
      //raidActivity=5 -> Redundancy check

      boolean isProcess = false;
      // isSync starts true and turns false only for activity 5; it matters only when isProcess is
      // set, where it picks the title of the bar.
      boolean isSync = true;
      if( "1".equals(raidActivity) ) {
         isProcess = true;
         isSync = true;
      }else if( "5".equals(raidActivity) ){
         isProcess = true;
         isSync = false;
      }

      if( isProcess ){

          ld.refresh();
          String syncProgress = ld.getAttributeStaticOrg( "syncProgress" );
          String startTime = ld.getBgActStartTime();
          String elapsedTime = ld.getBgActElapsedTime();

          String progressMsg = null;
          if(isSync) {
             progressMsg = "Synchronization Progress";
          }else{
             progressMsg = "Redundancy Check Progress";
          }

          //sync is in process
          out.append( "<tr width=100% >" );
          out.append( "<td bgcolor=#ADBEDA>" );
          out.append( "<form name='ldSync' method=post action='actLdAction.jsp'>" );
          out.append( "<input type=hidden name='object' value='" + escapeHtml( reqObject ) + "'>" );
          out.append( "<input type=hidden name='tab' value='" + reqTab + "'>" );
          out.append( "<input type=hidden name='rights' value='" + escapeHtml( rights ) + "'>" );
          out.append( "<input type=hidden name='act' value=''>" );

          //System box (beginning)
          out.append( "<table width=100% cellpadding=0 cellspacing=1 border=0>" );//Table4

          //System bar
          out.append( "<tr width=100% >" );                                       //Table4
          out.append( "<td bgcolor=#ADBEDA>" );                                   //Table4
          out.append( "<table width=100% cellpadding=1 cellspacing=1 border=0>" ); //Table5

          out.append( "<tr width=100% class=text3 bgcolor=#ADBEDA>" );            //Table5
          out.append( "<td>" );                                                   //Table5
          out.append( "&nbsp;<img src='images/ball-dn.gif' align=absmiddle style='cursor:pointer' " );
          out.append( "onclick=foldTable('syncProgress') name=syncProgressi>&nbsp;&nbsp;" + userBean.getMessage(progressMsg));
          out.append( "</td>" );                                                  //Table5
          out.append( "</tr>" );                                                  //Table5

          out.append( "</table>" );                                               //Table4
          out.append( "</td>" );                                                  //Table4
          out.append( "</tr>" );                                                  //Table4

          //System bar parameters
          out.append( "<tr width=100% >" );                                       //Table4
          out.append( "<td bgcolor=#ADBEDA>" );                                   //Table4
          out.append( "<table width=100% cellpadding=2 cellspacing=1 border=0 id=syncProgress>" ); //Table5

          out.append( "<tr>" );                                                   //Table5
          out.append( "<td bgcolor=#D8E0EF class=text4b>" );                      //Table6

          out.append( "<table width=100% border=1 style='border-color: blue'>" ); //Table7
          out.append( "<tr>" );
          out.append( "<td>" );
          //---------------------------------------
          if( "0".equals( syncProgress ) ) {
             out.append( "&nbsp;" );//it can't be empty, or graph will be flawed.
          } else {
             out.append( "<img src='images/bar0.gif' height='15' width='5'>" );
             // syncProgress must be numeric text: 0 draws an empty cell, and 75 draws a bar of
             // 75*97/100 = 72%.
             out.append( "<img src='images/bar1.gif' height='15' width='" + ( Integer.parseInt(syncProgress) * 97 / 100 ) + "%'>" );
             out.append( "<img src='images/bar2.gif' height='15' width='6'>" );
          }
          //---------------------------------------
          out.append( "</td>" );
          out.append( "</tr>" );

          out.append( "<tr align=center>" );
          if( startTime == null ) {
             out.append( "<td bgcolor=#D8E0EF class=text5 style='border-style: none;'>" + syncProgress + "%</td>" );  //Table5
          } else {
             out.append( "<td bgcolor=#D8E0EF class=text5 style='border-style: none;'>" + syncProgress + "% (" + userBean.getMessage("Start Time:") + " " + startTime + ", " + userBean.getMessage("Elapsed Time:") + " " + elapsedTime + ")</td>" );  //Table5
          }
          out.append( "</tr>" );
          out.append( "</table>" );                                               //Table7

          //pause/resume/abort button
          String driveActivityState = ld.getAttributeStaticOrg( "driveActivityState" );
		//"1" : RAIDDriveActiveStatus_Started
		//"2" : RAIDDriveActiveStatus_Stopped
		//"3" : RAIDDriveActiveStatus_Suspended

          out.append( "<tr align=center>" );
          out.append( "<td colspan=2>" );
          // Sync and redundancy check share the action names syncPause, syncResume and syncAbort;
          // the enabling rules match those of the rebuild buttons.
          out.append( "<input class=input-p type=submit name='syncPause' value=\"" + userBean.getMessage("Pause") + "\" "
             + ( "1".equals( driveActivityState) ? "onclick='JavaScript:document.forms[0].act.value=\"syncPause\";'" : "disabled" ) + ">" );
          out.append( "<input class=input-p type=submit name='syncResume' value=\"" + userBean.getMessage("Resume") + "\" "
             + ( "3".equals( driveActivityState) || "4".equals( driveActivityState) ? "onclick='JavaScript:document.forms[0].act.value=\"syncResume\";'" : "disabled" ) + ">" );
          out.append( "<input class=input-p type=submit name='syncAbort' value=\"" + userBean.getMessage("Abort") + "\" "
             + ( "1".equals( driveActivityState) ? "onclick='JavaScript:document.forms[0].act.value=\"syncAbort\";'" : "disabled" ) + ">" );
          out.append( "</td>" );
          out.append( "</tr>" );

          out.append( "</td>" );
          out.append( "</tr>" );
          out.append( "</table>" );                                               //Table5

          out.append( "</form>" );
          out.append( "</td>" );
          out.append( "</tr>" );

          //refresh page (every 30 secs.)
          out.append( "<script type='text/javascript'>" );
          out.append( "setInterval( \"location.href='objMod.jsp?object=" + encodeUrlParam( reqObject ) + "&tab=" + reqTab + "';\", 30 * 1000 );" );
          out.append( "</script>" );
      }else if ( "0".equals(raidActivity) ) {
         //idel, show all
         out.append( "<tr width=100% >" );
         out.append( "<td bgcolor=#ADBEDA>" );
         out.append( "<form name='ldSync' method=post action='actLdAction.jsp'>" );
         out.append( "<input type=hidden name='object' value='" + escapeHtml( reqObject ) + "'>" );
         out.append( "<input type=hidden name='tab' value='" + reqTab + "'>" );
         out.append( "<input type=hidden name='rights' value='" + escapeHtml( rights ) + "'>" );
         out.append( "<input type=hidden name='act' value=''>" );

         out.append( "<table width=100% cellpadding=0 cellspacing=1 border=0>" );//Table3

         //System bar
         out.append( "<tr width=100% >" );                                       //Table3
         out.append( "<td bgcolor=#ADBEDA>" );                                   //Table3
         out.append( "<table width=100% cellpadding=1 cellspacing=1 border=0>" ); //Table4

         out.append( "<tr width=100% class=text3 bgcolor=#ADBEDA>" );            //Table4
         out.append( "<td>" );                                                   //Table4
         out.append( "&nbsp;<img src='images/ball-dn.gif' align=absmiddle style='cursor:pointer' " );
         out.append( "onclick=foldTable('syncArray') name=syncArrayi>&nbsp;&nbsp;" + userBean.getMessage("An automated process of checking data and parity.") );
         out.append( "</td>" );                                                  //Table4
         out.append( "</tr>" );                                                  //Table4

         out.append( "</table>" );                                               //Table3
         out.append( "</td>" );                                                  //Table3
         out.append( "</tr>" );                                                  //Table3

         //System bar parameters
         out.append( "<tr width=100%>" );                                        //Table3
         out.append( "<td bgcolor=#ADBEDA>" );                                   //Table3
         out.append( "<table width=100% cellpadding=2 cellspacing=1 border=0 id=syncArray>" ); //Table4

         out.append( "<tr>" );                                                   //Table4
         out.append( "<tr>" );                                                   //Table4
         out.append( "<td bgcolor=#D8E0EF class=text4b width='20%'>" + userBean.getMessage("Policy") + "</td>" );  //Table5
         out.append( "<td bgcolor=#FFFFFF class=text5>" );                       //Table5
         out.append( "<select class='selectField' name='syncKind'>" );

         out.append( "<option value=0 selected>" + userBean.getMessage("Fix") + "</option>" );
         out.append( "<option value=1>" + userBean.getMessage("Redundancy Check") + "</option>" );

         out.append( "</select>" );
         out.append( "</td>" );                                                  //Table5
         out.append( "</tr>" );                                                  //Table5

         out.append( "</table>" );                                               //Table4
         out.append( "</td>" );                                                  //Table4
         out.append( "</tr>" );                                                  //Table4

         //Start                                                                  //Table2
         out.append( "<tr width=100%>" );                                        //Table3
         out.append( "<td bgcolor=#ADBEDA>" );                                   //Table3
         out.append( "<table width=100% cellpadding=2 cellspacing=1 border=0 id=syncArray>" ); //Table4
         out.append( "<tr width=100%>" );                                        //Table5
         out.append( "<td bgcolor=#ADBEDA align=center>" );                      //Table6
         // Start Now posts at once with act=syncStart, and the chosen syncKind goes with it: 0 for
         // Fix, 1 for Redundancy Check.
         out.append( "<input class=input-p type=submit name='syncStart' value=\"" + userBean.getMessage("Start Now") + "\" onclick='JavaScript:document.forms[0].act.value=\"syncStart\"';>" );
         out.append( "</td>" );
         out.append( "</tr>" );                                                  //Table5
         out.append( "</table>" );                                               //Table4
         out.append( "</td>" );                                                  //Table3
         out.append( "</tr>" );                                                  //Table3

         //Schedule bar
         out.append( "<tr width=100% >" );                                       //Table3
         out.append( "<td bgcolor=#ADBEDA>" );                                   //Table3
         out.append( "<table width=100% cellpadding=1 cellspacing=1 border=0>" ); //Table4

         out.append( "<tr width=100% class=text3 bgcolor=#ADBEDA>" );            //Table4
         out.append( "<td>" );                                                   //Table4
         out.append( "&nbsp;<img src='images/ball-dn.gif' align=absmiddle style='cursor:pointer' " );
         out.append( "onclick=foldTable('syncSchedule') name=syncSchedulei>&nbsp;&nbsp;" + userBean.getMessage("Schedule") );
         out.append( "</td>" );                                                  //Table4
         out.append( "</tr>" );                                                  //Table4

         out.append( "</table>" );                                               //Table3
         out.append( "</td>" );                                                  //Table3
         out.append( "</tr>" );                                                  //Table3

         //Schedule bar parameters
         out.append( "<tr width=100% >" );                                       //Table3
         out.append( "<td bgcolor=#ADBEDA>" );                                   //Table3
         out.append( "<table width=100% cellpadding=2 cellspacing=1 border=0 id=syncSchedule>" ); //Table4

         // The stored recurring schedule is looked up by syncStart, and scheduling posts
         // act=syncSche.
         out.append( drawScheduleByPeriod( userBean, "ldSync", reqObject, "syncStart", "syncSche" ) );

         out.append( "<script language=JavaScript>" );
         out.append( "foldTable( 'syncSchedule' );" );
         out.append( "</script>" );

         out.append( "</table>" );                                               //Table4
         out.append( "</td>" );                                                  //Table4
         out.append( "</tr>" );                                                  //Table4

         out.append( "</table>" );                                               //Table3
         out.append( "</form>" );
         out.append( "</td>" );                                                  //Table2
         out.append( "</tr>" );                                                  //Table2
      }

      return out;
   }

//Redundancy Check
   public static StringBuffer drawRedunduncyCheck( UserBean userBean, Element currentTab, Controller ctrl, LogicalDrive ld, String reqObject, int reqTab, String rights ) {
      // Like the synchronization tab, but keyed to activity 5 alone: progress while a redundancy
      // check runs, else, when idle, a start and schedule view whose policy is a hidden syncKind
      // of 1 instead of a select. Other activities give an empty buffer.
      StringBuffer out = new StringBuffer();

      String raidActivity = ld.getActivity();
      //raidActivity=5 -> redundancy check

      if( "5".equals( raidActivity ) ) {
         ld.refresh();
         String syncProgress = ld.getAttributeStaticOrg( "syncProgress" );
         String startTime = ld.getBgActStartTime();
         String elapsedTime = ld.getBgActElapsedTime();

         //sync is in process
         out.append( "<tr width=100% >" );
         out.append( "<td bgcolor=#ADBEDA>" );
         out.append( "<form name='ldSync' method=post action='actLdAction.jsp'>" );
         out.append( "<input type=hidden name='object' value='" + escapeHtml( reqObject ) + "'>" );
         out.append( "<input type=hidden name='tab' value='" + reqTab + "'>" );
         out.append( "<input type=hidden name='rights' value='" + escapeHtml( rights ) + "'>" );
         out.append( "<input type=hidden name='act' value=''>" );

         //System box (beginning)
         out.append( "<table width=100% cellpadding=0 cellspacing=1 border=0>" );//Table4

         //System bar
         out.append( "<tr width=100% >" );                                       //Table4
         out.append( "<td bgcolor=#ADBEDA>" );                                   //Table4
         out.append( "<table width=100% cellpadding=1 cellspacing=1 border=0>" ); //Table5

         out.append( "<tr width=100% class=text3 bgcolor=#ADBEDA>" );            //Table5
         out.append( "<td>" );                                                   //Table5
         out.append( "&nbsp;<img src='images/ball-dn.gif' align=absmiddle style='cursor:pointer' " );
         out.append( "onclick=foldTable('syncProgress') name=syncProgressi>&nbsp;&nbsp;" + userBean.getMessage("Redundancy Check Progress") );
         out.append( "</td>" );                                                  //Table5
         out.append( "</tr>" );                                                  //Table5

         out.append( "</table>" );                                               //Table4
         out.append( "</td>" );                                                  //Table4
         out.append( "</tr>" );                                                  //Table4

         //System bar parameters
         out.append( "<tr width=100% >" );                                       //Table4
         out.append( "<td bgcolor=#ADBEDA>" );                                   //Table4
         out.append( "<table width=100% cellpadding=2 cellspacing=1 border=0 id=syncProgress>" ); //Table5

         out.append( "<tr>" );                                                   //Table5
         out.append( "<td bgcolor=#D8E0EF class=text4b>" );                      //Table6

         out.append( "<table width=100% border=1 style='border-color: blue'>" ); //Table7
         out.append( "<tr>" );
         out.append( "<td>" );
         //---------------------------------------
         if( "0".equals( syncProgress ) ) {
            out.append( "&nbsp;" );//it can't be empty, or graph will be flawed.
         } else {
            out.append( "<img src='images/bar0.gif' height='15' width='5'>" );
            out.append( "<img src='images/bar1.gif' height='15' width='" + ( Integer.parseInt( syncProgress ) * 97 / 100 ) + "%'>" );
            out.append( "<img src='images/bar2.gif' height='15' width='6'>" );
         }
         //---------------------------------------
         out.append( "</td>" );
         out.append( "</tr>" );

         out.append( "<tr align=center>" );
         if( startTime == null ) {
            out.append( "<td bgcolor=#D8E0EF class=text5 style='border-style: none;'>" + syncProgress + "%</td>" );  //Table5
         } else {
            out.append( "<td bgcolor=#D8E0EF class=text5 style='border-style: none;'>" + syncProgress + "% (" + userBean.getMessage("Start Time:") + " " + startTime + ", " + userBean.getMessage("Elapsed Time:") + " " + elapsedTime + ")</td>" );  //Table5
         }
         out.append( "</tr>" );
         out.append( "</table>" );                                               //Table7

         //pause/resume/abort button
         String driveActivityState = ld.getAttributeStaticOrg( "driveActivityState" );
		 //"1" : RAIDDriveActiveStatus_Started
		 //"2" : RAIDDriveActiveStatus_Stopped
		 //"3" : RAIDDriveActiveStatus_Suspended
		 //"4" : RAIDDriveActiveStatus_Scheduled

         out.append( "<tr align=center>" );
         out.append( "<td colspan=2>" );
         out.append( "<input class=input-p type=submit name='syncPause' value=\"" + userBean.getMessage("Pause") + "\" "
            + ( "1".equals( driveActivityState ) ? "onclick='JavaScript:document.forms[0].act.value=\"syncPause\";'" : "disabled" ) + ">" );
         out.append( "<input class=input-p type=submit name='syncResume' value=\"" + userBean.getMessage("Resume") + "\" "
            + ( "3".equals( driveActivityState ) || "4".equals( driveActivityState ) ? "onclick='JavaScript:document.forms[0].act.value=\"syncResume\";'" : "disabled" ) + ">" );
         out.append( "<input class=input-p type=submit name='syncAbort' value=\"" + userBean.getMessage("Abort") + "\" "
            + ( "1".equals( driveActivityState ) ? "onclick='JavaScript:document.forms[0].act.value=\"syncAbort\";'" : "disabled" ) + ">" );
         out.append( "</td>" );
         out.append( "</tr>" );

         out.append( "</td>" );
         out.append( "</tr>" );
         out.append( "</table>" );                                               //Table5

         out.append( "</form>" );
         out.append( "</td>" );
         out.append( "</tr>" );

         //refresh page (every 30 secs.)
         out.append( "<script type='text/javascript'>" );
         out.append( "setInterval( \"location.href='objMod.jsp?object=" + encodeUrlParam( reqObject ) + "&tab=" + reqTab + "';\", 30 * 1000 );" );
         out.append( "</script>" );
      } else if ( "0".equals( raidActivity ) ) {
         //idel, show all
         out.append( "<tr width=100% >" );
         out.append( "<td bgcolor=#ADBEDA>" );
         out.append( "<form name='ldSync' method=post action='actLdAction.jsp'>" );
         out.append( "<input type=hidden name='object' value='" + escapeHtml( reqObject ) + "'>" );
         out.append( "<input type=hidden name='tab' value='" + reqTab + "'>" );
         out.append( "<input type=hidden name='rights' value='" + escapeHtml( rights ) + "'>" );
         out.append( "<input type=hidden name='act' value=''>" );
         //redundancy check only
         out.append( "<input type=hidden name='syncKind' value='1'>" );

         out.append( "<table width=100% cellpadding=0 cellspacing=1 border=0>" );//Table3

         //System bar
         out.append( "<tr width=100% >" );                                       //Table3
         out.append( "<td bgcolor=#ADBEDA>" );                                   //Table3
         out.append( "<table width=100% cellpadding=1 cellspacing=1 border=0>" ); //Table4

         out.append( "<tr width=100% class=text3 bgcolor=#ADBEDA>" );            //Table4
         out.append( "<td>" );                                                   //Table4
         out.append( "&nbsp;<img src='images/ball-dn.gif' align=absmiddle style='cursor:pointer' " );
         out.append( "onclick=foldTable('syncArray') name=syncArrayi>&nbsp;&nbsp;" + userBean.getMessage("An automated process of checking and correcting data and parity.") );
         out.append( "</td>" );                                                  //Table4
         out.append( "</tr>" );                                                  //Table4

         out.append( "</table>" );                                               //Table3
         out.append( "</td>" );                                                  //Table3
         out.append( "</tr>" );                                                  //Table3

         //Start                                                                  //Table2
         out.append( "<tr width=100%>" );                                        //Table3
         out.append( "<td bgcolor=#ADBEDA>" );                                   //Table3
         out.append( "<table width=100% cellpadding=2 cellspacing=1 border=0 id=syncArray>" ); //Table4
         out.append( "<tr width=100% >" );                                       //Table5
         out.append( "<td bgcolor=#ADBEDA align=center>" );                      //Table6
         // Start Now posts syncStart together with the hidden syncKind 1 written above, so this
         // tab can only start a redundancy check.
         out.append( "<input class=input-p type=submit name='syncStart' value=\"" + userBean.getMessage("Start Now") + "\" onclick='JavaScript:document.forms[0].act.value=\"syncStart\"';>" );
         out.append( "</td>" );
         out.append( "</tr>" );                                                  //Table5
         out.append( "</table>" );                                               //Table4
         out.append( "</td>" );                                                  //Table3
         out.append( "</tr>" );                                                  //Table3

         //Schedule bar
         out.append( "<tr width=100% >" );                                       //Table3
         out.append( "<td bgcolor=#ADBEDA>" );                                   //Table3
         out.append( "<table width=100% cellpadding=1 cellspacing=1 border=0>" ); //Table4

         out.append( "<tr width=100% class=text3 bgcolor=#ADBEDA>" );            //Table4
         out.append( "<td>" );                                                   //Table4
         out.append( "&nbsp;<img src='images/ball-dn.gif' align=absmiddle style='cursor:pointer' " );
         out.append( "onclick=foldTable('syncSchedule') name=syncSchedulei>&nbsp;&nbsp;" + userBean.getMessage("Schedule") );
         out.append( "</td>" );                                                  //Table4
         out.append( "</tr>" );                                                  //Table4

         out.append( "</table>" );                                               //Table3
         out.append( "</td>" );                                                  //Table3
         out.append( "</tr>" );                                                  //Table3

         //Schedule bar parameters
         out.append( "<tr width=100% >" );                                       //Table3
         out.append( "<td bgcolor=#ADBEDA>" );                                   //Table3
         out.append( "<table width=100% cellpadding=2 cellspacing=1 border=0 id=syncSchedule>" ); //Table4

         // The same object and action names as the sync tab, so both tabs read and write the same
         // stored schedule. Here syncKind is a hidden input with no options, so the restore
         // script's loop runs zero times and the value stays 1.
         out.append( drawScheduleByPeriod( userBean, "ldSync", reqObject, "syncStart", "syncSche" ) );

         out.append( "<script language=JavaScript>" );
         out.append( "foldTable( 'syncSchedule' );" );
         out.append( "</script>" );

         out.append( "</table>" );                                               //Table4
         out.append( "</td>" );                                                  //Table4
         out.append( "</tr>" );                                                  //Table4

         out.append( "</table>" );                                               //Table3
         out.append( "</form>" );
         out.append( "</td>" );                                                  //Table2
         out.append( "</tr>" );                                                  //Table2
      }

      return out;
   }

//Initialization
   public static StringBuffer drawInitialization( UserBean userBean, Element currentTab, Controller ctrl, LogicalDrive ld, String reqObject, int reqTab, String rights ) {
      // Redirects to tab 0 when initialization is not offered; otherwise shows progress while
      // activity is 4, or a method choice and Start Now while idle. There is no schedule and no
      // abort, and the buttons address the form by its name ldInit rather than document.forms[0].
      StringBuffer out = new StringBuffer();

      if( ! ld.showInitializationTab() ) {
         out.append( "<script type='text/javascript'>" );
         out.append( "location.href='objMod.jsp?object=" + encodeUrlParam( reqObject ) + "&tab=0';" );
         out.append( "</script>" );

         return out;
      }

      String raidActivity = ld.getActivity();

      //raidActivity=0 -> idle
      //raidActivity=4 -> fore/back init

      if( "4".equals( raidActivity ) ) {
         ld.refresh();
         String initProgress = ld.getAttributeStaticOrg( "initProgress" );
         String startTime = ld.getBgActStartTime();
         String elapsedTime = ld.getBgActElapsedTime();

         //initialization is in process
         out.append( "<tr width=100% >" );
         out.append( "<td bgcolor=#ADBEDA>" );
         out.append( "<form name='ldInit' method=post action='actLdAction.jsp'>" );
         out.append( "<input type=hidden name='object' value='" + escapeHtml( reqObject ) + "'>" );
         out.append( "<input type=hidden name='tab' value='" + reqTab + "'>" );
         out.append( "<input type=hidden name='rights' value='" + escapeHtml( rights ) + "'>" );
         out.append( "<input type=hidden name='act' value=''>" );

         //System box (beginning)
         out.append( "<table width=100% cellpadding=0 cellspacing=1 border=0>" );//Table4

         //System bar
         out.append( "<tr width=100% >" );                                       //Table4
         out.append( "<td bgcolor=#ADBEDA>" );                                   //Table4
         out.append( "<table width=100% cellpadding=1 cellspacing=1 border=0>" ); //Table5

         out.append( "<tr width=100% class=text3 bgcolor=#ADBEDA>" );            //Table5
         out.append( "<td>" );                                                   //Table5
         out.append( "&nbsp;<img src='images/ball-dn.gif' align=absmiddle style='cursor:pointer' " );
         out.append( "onclick=foldTable('initProgress') name=initProgressi>&nbsp;&nbsp;" + userBean.getMessage("Initialization Progress") );
         out.append( "</td>" );                                                  //Table5
         out.append( "</tr>" );                                                  //Table5

         out.append( "</table>" );                                               //Table4
         out.append( "</td>" );                                                  //Table4
         out.append( "</tr>" );                                                  //Table4

         //System bar parameters
         out.append( "<tr width=100% >" );                                       //Table4
         out.append( "<td bgcolor=#ADBEDA>" );                                   //Table4
         out.append( "<table width=100% cellpadding=2 cellspacing=1 border=0 id=initProgress>" ); //Table5

         out.append( "<tr>" );                                                   //Table5
         out.append( "<td bgcolor=#D8E0EF class=text4b>" );                      //Table6

         out.append( "<table width=100% border=1 style='border-color: blue'>" ); //Table7
         out.append( "<tr>" );
         out.append( "<td>" );
         //---------------------------------------
         if( "0".equals( initProgress ) ) {
            out.append( "&nbsp;" );//it can't be empty, or graph will be flawed.
         } else {
            out.append( "<img src='images/bar0.gif' height='15' width='5'>" );
            out.append( "<img src='images/bar1.gif' height='15' width='" + ( Integer.parseInt( initProgress ) * 97 / 100 ) + "%'>" );
            out.append( "<img src='images/bar2.gif' height='15' width='6'>" );
         }
         //---------------------------------------
         out.append( "</td>" );
         out.append( "</tr>" );

         out.append( "<tr align=center>" );
         if( startTime == null ) {
            out.append( "<td bgcolor=#D8E0EF class=text5 style='border-style: none;'>" + initProgress + "%</td>" );  //Table5
         } else {
            out.append( "<td bgcolor=#D8E0EF class=text5 style='border-style: none;'>" + initProgress + "% (" + userBean.getMessage("Start Time:") + " " + startTime + ", " + userBean.getMessage("Elapsed Time:") + " " + elapsedTime + ")</td>" );  //Table5
         }
         out.append( "</tr>" );
         out.append( "</table>" );                                               //Table7

         //pause/resume button
         String driveActivityState = ld.getAttributeStaticOrg( "driveActivityState" );
		//"1" : RAIDDriveActiveStatus_Started
		//"2" : RAIDDriveActiveStatus_Stopped
		//"3" : RAIDDriveActiveStatus_Suspended

         out.append( "<tr align=center>" );
         out.append( "<td colspan=2>" );
         // Pause and Resume set act through ldInit.act, so this form's name must stay ldInit.
         out.append( "<input class=input-p type=submit name='initPause' value=\"" + userBean.getMessage("Pause") + "\" "
             + ( "1".equals( driveActivityState ) ? "onclick='JavaScript:ldInit.act.value=\"initPause\";'" : "disabled" ) + ">" );
         out.append( "<input class=input-p type=submit name='initResume' value=\"" + userBean.getMessage("Resume") + "\" "
             + ( "3".equals( driveActivityState ) || "4".equals( driveActivityState ) ? "onclick='JavaScript:ldInit.act.value=\"initResume\";'" : "disabled" ) + ">" );
         out.append( "</td>" );
         out.append( "</tr>" );

         out.append( "</td>" );
         out.append( "</tr>" );
         out.append( "</table>" );                                               //Table5

         out.append( "</form>" );
         out.append( "</td>" );
         out.append( "</tr>" );

         //refresh page (every 30 secs.)
         out.append( "<script type='text/javascript'>" );
         out.append( "setInterval( \"location.href='objMod.jsp?object=" + encodeUrlParam( reqObject ) + "&tab=" + reqTab + "';\", 30 * 1000 );" );
         out.append( "</script>" );
      } else if ( "0".equals( raidActivity ) ) {
         out.append( "<tr width=100% >" );
         out.append( "<td bgcolor=#ADBEDA>" );
         out.append( "<form name='ldInit' method=post action='actLdAction.jsp'>" );
		out.append( "<input type=hidden name='object' value='" + escapeHtml( reqObject ) + "'>" );
		out.append( "<input type=hidden name='tab' value='" + reqTab + "'>" );
		out.append( "<input type=hidden name='rights' value='" + escapeHtml( rights ) + "'>" );
		out.append( "<input type=hidden name='act' value=''>" );

         //Initialization Parameters
         out.append( "<table width=100% cellpadding=0 cellspacing=1 border=0>" );//Table3

         //Parameter box
         out.append( "<tr width=100% >" );                                       //Table3
         out.append( "<td bgcolor=#ADBEDA>" );                                   //Table3
         out.append( "<table width=100% cellpadding=1 cellspacing=1 border=0>" ); //Table4

         out.append( "<tr width=100% class=text3 bgcolor=#ADBEDA>" );            //Table4
         out.append( "<td>" );                                                   //Table4
         out.append( "&nbsp;<img src='images/ball-dn.gif' align=absmiddle style='cursor:pointer' " );
         out.append( "onclick=foldTable('initParam') name=initParami>&nbsp;&nbsp;" + userBean.getMessage("Initialization Parameter") );
         out.append( "</td>" );                                                  //Table4
         out.append( "</tr>" );                                                  //Table4

         out.append( "</table>" );                                               //Table3
         out.append( "</td>" );                                                  //Table3
         out.append( "</tr>" );                                                  //Table3

         out.append( "<tr width=100%>" );
         out.append( "<td bgcolor=#ADBEDA>" );
         out.append( "<table width=100% cellpadding=2 cellspacing=1 border=0 id=initParam>" ); //Table4
         out.append( "<tr>" );
         //---------------------------------------
         out.append( "<td bgcolor=#D8E0EF class=text4b>" + userBean.getMessage("Init Method") + "</td>" );
         out.append( "<td bgcolor=#FFFFFF class=text5>" );

         // initKind posts 1, 2 or 4 for Quick, Fore and Back; Back is preselected.
         out.append( "<select class=selectField name=initKind>" );
         out.append( "<option value=1>Quick</option>" );//QuickInit
         out.append( "<option value=2>Fore</option>" );//ForegroundInit
         out.append( "<option value=4 selected>Back</option>" );//BackgroundInit
         out.append( "</select>" );

         //---------------------------------------
         out.append( "</td>" );
         out.append( "</tr>" );                                                  //Table5
         out.append( "</table>" );                                               //Table4
         out.append( "</td>" );                                                  //Table4
         out.append( "</tr>" );                                                  //Table4

         out.append( "<tr width=100% >" );
         out.append( "<td bgcolor=#ADBEDA>" );
         out.append( "</table>" );
         out.append( "</td>" );
         out.append( "</tr>" );

         //Start button                                                           //Table2
         out.append( "<tr width=100% >" );                                       //Table3
         out.append( "<td bgcolor=#ADBEDA align=center>" );                      //Table3
         // Starts at once with act=initStart and the chosen initKind, with no confirmation step.
         out.append( "<input class=input-p type=submit name='initStart' value=\"" + userBean.getMessage("Start Now") + "\" onclick='JavaScript:ldInit.act.value=\"initStart\"';>" );
         out.append( "</td>" );                                                  //Table3
         out.append( "</tr>" );                                                  //Table3

         out.append( "</table>" );                                               //Table3
         out.append( "</form>" );
         out.append( "</td>" );                                                  //Table2
         out.append( "</tr>" );                                                  //Table2
      }

      return out;
   }

   /**
    * Builds the migration extent picker from getAllPdCanBeMigrated: one small table per drive, a
    * title spanning all its extents, then one cell per extent sized by its share of the drive, and
    * finally a colour legend. Returns null when the list is empty, dropping the part already
    * built.
    */
   private static StringBuffer expExt( UserBean userBean, Controller ctrl, LogicalDrive ld, String attName ) {
      StringBuffer out = new StringBuffer();

      //dummy field
      out.append( "<input type='hidden' name='" + attName + "' id='" + attName + "'><table width=100%><tr><td>" );

      // The hidden field above shares attName with every cell id below, e.g. physicalDrive_0_2, so
      // one name ties the field, the cells and selectedCount together.
      List pdList = ld.getAllPdCanBeMigrated();
      if( pdList.size() == 0 ) {
         return null;
      }

      for( int pdIdx=0; pdIdx<pdList.size(); pdIdx++ ){
         Hashtable pdHt = (Hashtable)pdList.get(pdIdx);
         String pdID = (String)pdHt.get("pdID");
         String pdPortNo = (String)pdHt.get("pdPortNo");
         // Each drive map must hold pdID, pdPortNo, capacity as a Long, capacityGB, allExtSize as
         // an Integer and extent as a List of maps; a missing capacity or allExtSize throws
         // NullPointerException where it is used below.
         Long pdCapacity = (Long)pdHt.get("capacity");
         String pdCapacityGB = (String)pdHt.get("capacityGB");
         Integer allExtSize = (Integer)pdHt.get("allExtSize");
         List extList = (List)pdHt.get("extent");


         out.append( "<table border=0 style='border-color: blue' width=100%>" );
         // colspan equals allExtSize so the drive title spans every extent cell of the row beneath
         // it.
         out.append( "<tr><td colspan=" + allExtSize.toString() + " style='background-color: #ADBEDA; border-style: none'>" );
         out.append( "<img src=icons/disk.gif>" );
         out.append( "<font size=0 color=black>Drive on Port " + pdPortNo + " - " + pdCapacityGB + "</font></td></tr><tr>" );

         for( int extIdx=0; extIdx<extList.size(); extIdx++ ){
            // Each extent map must hold extID, extTitle, extText, extColor and capacity as a Long.
            Hashtable extHt = (Hashtable)extList.get(extIdx);
            String extID = (String)extHt.get("extID");
            String extTitle = (String)extHt.get("extTitle");
            String extText = (String)extHt.get("extText");
            String extColor = (String)extHt.get("extColor");
            Long extCapacity = (Long)extHt.get("capacity");

            // Only extents whose colour is black get a pointer cursor and a selChk link; every
            // other colour is drawn as a plain cell.
            if( "black".equals(extColor) ){
               // A cell's width is the extent's share of the drive in whole percent: 250 of 1000
               // gives 25%. pdCapacity must be non-zero, or the long division throws
               // ArithmeticException. The id numbers the cell by list position, while axis holds
               // the real ids, e.g. ext_5_2.
               out.append( "<td class='text5' valign='middle' width='"
                  + (extCapacity.longValue() * 100 / pdCapacity.longValue())
                  + "%' id='" + attName + "_" + pdIdx + "_" + extIdx
                  + "' axis='ext_" + pdID + "_" + extID
                  + "' style='cursor: pointer; border-style: solid; border-width: thin; border-color: " + extColor + "'>" );
                  //selChk is in js
               out.append( "<a onclick='selChk( \"" + attName + "_" + pdIdx + "_" + extIdx + "\" )'>" );
                  //tip appears while the mouse is over the text
               out.append( "<div nowrap style='width: 100%;' onmouseover='showTip( \"" + extTitle + "\" )'"
                  +" onmouseout='hideTip()'>" );
               out.append( extText + "</div></a></td>" );
            }else{
               //not selectable
               out.append( "<td class='text5' valign='middle' width='"
                  + (extCapacity.longValue() * 100 / pdCapacity.longValue())
                  + "%' id='" + attName + "_" + pdIdx + "_" + extIdx
                  + "' axis='ext_" + pdID + "_" + extID
                  + "' style='cursor: default; border-style: solid; border-width: thin; border-color: " + extColor + "'>" );
               out.append( "<div nowrap style='width: 100%;' onmouseover='showTip( \"" + extTitle + "\" )'"
                  + " onmouseout='hideTip()'>"
                  + extText + "</div></td>" );
            }
         }
         out.append( "</tr></table>" );
      }
      out.append( "<table border='0'><tr>" );
      out.append( "<td width=15 height=15 style='background-color: red'>&nbsp;</td><td><font size=0>" + userBean.getMessage("Selected") + "</font>&nbsp;&nbsp;</td>" );
      out.append( "<td width=15 height=15 style='background-color: black'>&nbsp;</td><td><font size=0>" + userBean.getMessage("Available") + "</font>&nbsp;&nbsp;</td>" );
      out.append( "<td width=15 height=15 style='background-color: blue'>&nbsp;</td><td><font size=0>" + userBean.getMessage("Assigened") + "</font>&nbsp;&nbsp;</td>" );
      out.append( "<td width=15 height=15 style='background-color: orange'>&nbsp;</td><td><font size=0>" + userBean.getMessage("Spare") + "</font>&nbsp;&nbsp;</td>" );
      out.append( "<td width=15 height=15 style='background-color: gray'>&nbsp;</td><td><font size=0>" + userBean.getMessage("Invalid") + "</font>&nbsp;&nbsp;</td>" );
      out.append( "</tr></table>" );
      out.append( "</td></tr></table>" );

      return out;
   }


   /**
    * The same picker as expExt but over getAllPdCanBeRebuilt, without nowrap on the tip text and
    * with a three-colour legend; it returns null before writing anything when the list is empty.
    */
   private static StringBuffer rbExt( UserBean userBean, Controller ctrl, LogicalDrive ld, String attName ) {
      StringBuffer out = new StringBuffer();

      List pdList = ld.getAllPdCanBeRebuilt();
      if( pdList.size() == 0 ) {
         return null;
      }
      out.append( "<input type='hidden' name='" + attName + "' id='" + attName + "'><table width=100%><tr><td>" );//dummy field

      for( int pdIdx=0; pdIdx<pdList.size(); pdIdx++ ){
         Hashtable pdHt = (Hashtable)pdList.get(pdIdx);
         String pdID = (String)pdHt.get("pdID");
         String pdPortNo = (String)pdHt.get("pdPortNo");
         Long pdCapacity = (Long)pdHt.get("capacity");
         String pdCapacityGB = (String)pdHt.get("capacityGB");
         Integer allExtSize = (Integer)pdHt.get("allExtSize");
         List extList = (List)pdHt.get("extent");


         out.append( "<table border=0 style='border-color: blue' width=100%>" );
         out.append( "<tr><td colspan=" + allExtSize.toString() + " style='background-color: #ADBEDA; border-style: none'>" );
         out.append( "<img src=icons/disk.gif>" );
         out.append( "<font size=0 color=black>Drive on Port " + pdPortNo + " - " + pdCapacityGB + "</font></td></tr><tr>" );

         for( int extIdx=0; extIdx<extList.size(); extIdx++ ){
            Hashtable extHt = (Hashtable)extList.get(extIdx);
            String extID = (String)extHt.get("extID");
            String extTitle = (String)extHt.get("extTitle");
            String extText = (String)extHt.get("extText");
            String extColor = (String)extHt.get("extColor");
            Long extCapacity = (Long)extHt.get("capacity");

            if( "black".equals(extColor) ){
               // Width as in expExt: 100 of 300 gives 33%, the remainder dropped.
               out.append( "<td class='text5' valign='middle' width='"
                  + (extCapacity.longValue() * 100 / pdCapacity.longValue())
                  + "%' id='" + attName + "_" + pdIdx + "_" + extIdx
                  + "' axis='ext_" + pdID + "_" + extID
                  + "' style='cursor: pointer; border-style: solid; border-width: thin; border-color: " + extColor + "'>" );
                  //selChk is in js
               out.append( "<a onclick='selChk( \"" + attName + "_" + pdIdx + "_" + extIdx + "\" )'>" );
                  //tip appears while the mouse is over the text
               out.append( "<div style='width: 100%;' onmouseover='showTip( \"" + extTitle + "\" )'"
                  +" onmouseout='hideTip()'>" );
               out.append( extText + "</div></a></td>" );
            }else{
               //not selectable
               out.append( "<td class='text5' valign='middle' width='"
                  + (extCapacity.longValue() * 100 / pdCapacity.longValue())
                  + "%' id='" + attName + "_" + pdIdx + "_" + extIdx
                  + "' axis='ext_" + pdID + "_" + extID
                  + "' style='cursor: default; border-style: solid; border-width: thin; border-color: " + extColor + "'>" );
               out.append( "<div style='width: 100%;' onmouseover='showTip( \"" + extTitle + "\" )'"
                  + " onmouseout='hideTip()'>"
                  + extText + "</div></td>" );
            }
         }
         out.append( "</tr></table>" );
      }
      out.append( "<table border=0><tr>" );
      out.append( "<td width=15 height=15 style='background-color: red'>&nbsp;</td><td><font size=0>" + userBean.getMessage("Selected") + "</font>&nbsp;&nbsp;</td>" );
      out.append( "<td width=15 height=15 style='background-color: black'>&nbsp;</td><td><font size=0>" + userBean.getMessage("Available") + "</font>&nbsp;&nbsp;</td>" );
      out.append( "<td width=15 height=15 style='background-color: gray'>&nbsp;</td><td><font size=0>" + userBean.getMessage("Invalid") + "</font>&nbsp;&nbsp;</td>" );
      out.append( "</tr></table>" );
      out.append( "</td></tr></table>" );

      return out;
   }

   /**
    * Writes a recurring schedule panel: Disable/Enable radios; rows for daily, weekly and monthly
    * runs, each with an hour and a quarter-hour select; and a Schedule button whose check() posts
    * act=scheName. A stored schedule for object and actName preselects its row and times; without
    * one every row shows defaults and the panel starts disabled.
    */
   public static StringBuffer drawScheduleByPeriod( UserBean userBean, String frmName, String object, String actName, String scheName ) {
      StringBuffer out = new StringBuffer();

      //schedule parameters
      int runType = -1;
      int minute = -1;
      int hour = -1;
      int week = -1;
      int day = -1;
      int month = -1;
      int year = -1;
      String syncKindXML = null;

          // Every field keeps -1 when no schedule is stored; rtn is true only when one was found,
          // and every preselection below tests it.
          ScheduleData scheData = new ScheduleData();
          boolean rtn;
          rtn = scheData.loadByObjectActName( object, actName );
          if ( rtn ) {
              minute = scheData.getMinute();
              hour = scheData.getHour();
              week = scheData.getWeek();
              day = scheData.getDay();
              month = scheData.getMonth();
              year = scheData.getYear();
              runType = scheData.getRunType();
              syncKindXML = scheData.getSyncKindXML();
          }

      // The saved syncKind is applied by script because the syncKind select is written by the
      // caller, not here; the loop picks the first option whose value matches.
      if(syncKindXML != null){
          out.append( "<script type='text/JavaScript'>" );
          out.append( "var syncKind = document.getElementsByName( 'syncKind' )[0];" );
          out.append( "for ( var i = 0; i < syncKind.length; i++ ) {" );
          out.append( "if ( syncKind.options[i].value == \"" + syncKindXML + "\" ) {" );
          out.append( "syncKind.options[i].selected = true;" );
          out.append( "break;" );
          out.append( "}" );
          out.append( "}" );
          out.append( "</script>" );
      }

      //disable or enable button
      out.append( "<tr>" );
      out.append( "<td>" );

      out.append( "<table border='0' width='100%'>" );
      out.append( "<tr class='text4b'>" );
      out.append( "<td colspan='2'>" );//even row
      // Disable posts -1 and Enable posts 1. Neither is checked in the markup; scheCheck at the
      // end checks one from the stored runType.
      out.append( "<input type='radio' name='runType' value='-1' onclick='scheCheck( \"disable\" )'/>" + userBean.getMessage("Disable") );
      out.append( "&nbsp;&nbsp;<input type='radio' id='runType' name='runType' value='1' onclick='scheCheck( \"enable\" )'/>" + userBean.getMessage("Enable") );
      out.append( "</td>" );
      out.append( "</tr>" );

      out.append( "<tr id='byDay'>");
      out.append( "<td class='text4' bgcolor=#D8E0EF>" );//odd row
      // The stored fields pick the row: week and day both below 0 is By Day, week set with day
      // below 0 is By Week, and day set with month below 0 is By Month. E.g. week 3 and day -1
      // check By Week with Tuesday selected.
      if ( rtn && week < 0 && day < 0 ) {
          out.append( "<input type='radio' id='byType' name='byType' value='0' checked='true'/>" + userBean.getMessage( "By Day" ) + "</td>" );//odd row
          out.append( "<td class='text5' bgcolor=#FFFFFF>" );
          out.append( userBean.getMessage("Start At") + "&nbsp;" );
          out.append( "<select name='dayHrs' onkeypress='JavaScript:return false;' title=\"" + userBean.getMessage("Hour") + "\">" );//even row
          for ( int i = 0; i < 24; i++ ) {
              out.append( "<option value='" + i + "'" + ( i == hour ? " selected" : "" ) + ">" + i + "</option>" );
          }
          out.append( "</select>&nbsp;<b>:</b>&nbsp;" );
          out.append( "<select name='dayMin' onkeypress='JavaScript:return false;' title=\"" + userBean.getMessage("Minute") + "\">" );//even row
          // Minutes come in steps of 15 (0, 15, 30, 45); a stored minute such as 10 matches no
          // option, so the browser shows the first.
          for ( int i = 0; i < 60; i += 15 ) {
              out.append( "<option value='" + i + "'" + ( i == minute ? " selected" : "" ) + ">" + i + "</option>" );
          }
          out.append( "</select>&nbsp;" );
      }
      else {
          out.append( "<input type='radio' id='byType' name='byType' value='0'/>" + userBean.getMessage( "By Day" ) + "</td>" );//odd row
          out.append( "<td class='text5' bgcolor=#FFFFFF>" );
          out.append( userBean.getMessage("Start At") + "&nbsp;" );
          out.append( "<select name='dayHrs' onkeypress='JavaScript:return false;' title=\"" + userBean.getMessage("Hour") + "\">" );//even row
          for ( int i = 0; i < 24; i++ ) {
              out.append( "<option value='" + i + "'>" + i + "</option>" );
          }
          out.append( "</select>&nbsp;<b>:</b>&nbsp;" );
          out.append( "<select name='dayMin' onkeypress='JavaScript:return false;' title=\"" + userBean.getMessage("Minute") + "\">" );//even row
          for ( int i = 0; i < 60; i += 15 ) {
              out.append( "<option value='" + i + "'>" + i + "</option>" );
          }
          out.append( "</select>&nbsp;" );
      }
      out.append( "</td>" );
      out.append( "</tr>" );

      out.append( "<tr id='byWeek'>");
      out.append( "<td class='text4' bgcolor=#D8E0EF>" );//odd row
      if ( rtn && week >= 0 && day < 0 ) {
          out.append( "<input type='radio' id='byType' name='byType' value='1' checked='true'/>" + userBean.getMessage( "By Week" ) + "</td>" );//odd row
          out.append( "<td class='text5' bgcolor=#FFFFFF>" );
              out.append( userBean.getMessage("Start At") + "&nbsp;" );
              out.append( "<select name='weekHrs' onkeypress='JavaScript:return false;' title=\"" + userBean.getMessage("Hour") + "\">" );//even row
              for ( int i = 0; i < 24; i++ ) {
                  out.append( "<option value='" + i + "'" + ( i == hour ? " selected" : "" ) + ">" + i + "</option>" );
              }
              out.append( "</select>&nbsp;<b>:</b>&nbsp;" );
              out.append( "<select name='weekMin' onkeypress='JavaScript:return false;' title=\"" + userBean.getMessage("Minute") + "\">" );//even row
              for ( int i = 0; i < 60; i += 15 ) {
                  out.append( "<option value='" + i + "'" + ( i == minute ? " selected" : "" ) + ">" + i + "</option>" );
              }
              out.append( "</select>&nbsp;" );
              out.append( userBean.getMessage("Every") + "&nbsp;<select id='week' name='week' title=\"" + userBean.getMessage("Week") + "\">" );//even row
              out.append( "<option value='1' " + ( week == 1 ? "selected" : "" ) + ">" + userBean.getMessage("Sunday") + "</option>" );
              out.append( "<option value='2' " + ( week == 2 ? "selected" : "" ) + ">" + userBean.getMessage("Monday") + "</option>" );
              out.append( "<option value='3' " + ( week == 3 ? "selected" : "" ) + ">" + userBean.getMessage("Tuesday") + "</option>" );
              out.append( "<option value='4' " + ( week == 4 ? "selected" : "" ) + ">" + userBean.getMessage("Wednesday") + "</option>" );
              out.append( "<option value='5' " + ( week == 5 ? "selected" : "" ) + ">" + userBean.getMessage("Thursday") + "</option>" );
              out.append( "<option value='6' " + ( week == 6 ? "selected" : "" ) + ">" + userBean.getMessage("Friday") + "</option>" );
              out.append( "<option value='7' " + ( week == 7 ? "selected" : "" ) + ">" + userBean.getMessage("Saturday") + "</option>" );
              out.append( "</select>" );
      }
   else {
          out.append( "<input type='radio' id='byType' name='byType' value='1'/>" + userBean.getMessage( "By Week" ) + "</td>" );//odd row
          out.append( "<td class='text5' bgcolor=#FFFFFF>" );
              out.append( userBean.getMessage("Start At") + "&nbsp;" );
              out.append( "<select name='weekHrs' onkeypress='JavaScript:return false;' title=\"" + userBean.getMessage("Hour") + "\">" );//even row
              for ( int i = 0; i < 24; i++ ) {
                  out.append( "<option value='" + i + "'>" + i + "</option>" );
              }
              out.append( "</select>&nbsp;<b>:</b>&nbsp;" );
              out.append( "<select name='weekMin' onkeypress='JavaScript:return false;' title=\"" + userBean.getMessage("Minute") + "\">" );//even row
              for ( int i = 0; i < 60; i += 15 ) {
                  out.append( "<option value='" + i + "'>" + i + "</option>" );
              }
              out.append( "</select>&nbsp;" );
              out.append( userBean.getMessage("Every") + "&nbsp;<select id='week' name='week' title=\"" + userBean.getMessage("Week") + "\">" );//even row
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

      out.append( "<tr id='byMon'>" );//even row
      out.append( "<td class='text4' bgcolor=#D8E0EF>" );
      // By Month is checked when day is set and month is unset; a stored day of 15 preselects
      // 15th.
      if ( rtn && day >= 0 && month < 0 ) {
          out.append( "<input type='radio' id='byType' name='byType' value='2' checked='true'/>" + userBean.getMessage( "By Month" ) + "</td>" );//odd row
          out.append( "<td class='text5' bgcolor=#FFFFFF>" );
              out.append( userBean.getMessage("Start At") + "&nbsp;" );
              out.append( "<select name='monHrs' onkeypress='JavaScript:return false;' title=\"" + userBean.getMessage("Hour") + "\">" );//even row
              for ( int i = 0; i < 24; i++ ) {
                  out.append( "<option value='" + i + "'" + ( i == hour ? " selected" : "" ) + ">" + i + "</option>" );
              }
              out.append( "</select>&nbsp;<b>:</b>&nbsp;" );
              out.append( "<select name='monMin' onkeypress='JavaScript:return false;' title=\"" + userBean.getMessage("Minute") + "\">" );//even row
              for ( int i = 0; i < 60; i += 15 ) {
                  out.append( "<option value='" + i + "'" + ( i == minute ? " selected" : "" ) + ">" + i + "</option>" );
              }
              out.append( "</select>&nbsp;" );
              out.append( userBean.getMessage("On the") + "&nbsp;<select id='day' name='day'>" );
              for ( int i = 1; i <= 31; i++ ) {
                  String numTail = "th";
                  // Only 1 to 3 and 21 to 31 look at the last digit, so 11, 12 and 13 get th,
                  // while 21, 22, 23 and 31 get st, nd, rd and st.
                  if ( i <= 3 || i >= 21 ) {
                      int iTail = i % 10;
                      if ( iTail == 1 ) {
                          numTail = "st";
                      }
                      else if ( iTail == 2 ) {
                          numTail = "nd";
                      }
                      else if ( iTail == 3 ) {
                          numTail = "rd";
                      }
                  }
                  out.append( "<option value='" + i + "' " + ( day == i ? "selected" : "" ) + ">" + i + numTail + "</option>" );
              }
              out.append( "</select>" );
          }
          else {
              out.append( "<input type='radio' id='byType' name='byType' value='2'/>" + userBean.getMessage( "By Month" ) + "</td>" );//odd row
              out.append( "<td class='text5' bgcolor=#FFFFFF>" );
              out.append( userBean.getMessage("Start At") + "&nbsp;" );
              out.append( "<select name='monHrs' onkeypress='JavaScript:return false;' title=\"" + userBean.getMessage("Hour") + "\">" );//even row
              for ( int i = 0; i < 24; i++ ) {
                  out.append( "<option value='" + i + "'>" + i + "</option>" );
              }
              out.append( "</select>&nbsp;<b>:</b>&nbsp;" );
              out.append( "<select name='monMin' onkeypress='JavaScript:return false;' title=\"" + userBean.getMessage("Minute") + "\">" );//even row
              for ( int i = 0; i < 60; i += 15 ) {
                  out.append( "<option value='" + i + "'>" + i + "</option>" );
              }
              out.append( "</select>&nbsp;" );
              out.append( userBean.getMessage("On the") + "&nbsp;<select id='day' name='day'>" );
              // 1st is written by hand and preselected, so this loop starts at 2.
              out.append( "<option value='1' selected>1st</option>" );
              for ( int i = 2; i <= 31; i++ ) {
                  String numTail = "th";
                  if ( i <= 3 || i >= 21 ) {
                      int iTail = i % 10;
                      if ( iTail == 1 ) {
                          numTail = "st";
                      }
                      else if ( iTail == 2 ) {
                          numTail = "nd";
                      }
                      else if ( iTail == 3 ) {
                          numTail = "rd";
                      }
                  }
                  out.append( "<option value='" + i + "'>" + i + numTail + "</option>" );
              }
              out.append( "</select>" );
          }
      out.append( "</td>" );
      out.append( "</tr>" );
      //example
      out.append( "<tr>" );
      out.append( "<td class='text4' bgcolor=#D8E0EF>" + userBean.getMessage("Example") + "</td>" );//odd row
      out.append( "<td class='text5' bgcolor=#FFFFFF>10:30(hh:mm)</td>" );
      out.append( "</tr>" );
      out.append( "</table>" );

      out.append( "<script language='JavaScript'>" );
      // frm is the first element named frmName, so the caller's form must carry that name;
      // byType[0], [1] and [2] follow the day, week and month rows in page order.
      out.append( "var frm = document.getElementsByName( '" + frmName + "' )[0];" );
      // scheCheck checks the matching runType radio and disables or enables every time input;
      // disabled controls are left out of the post.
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
      //check
      out.append( "function check() { " );
      // check() insists on a row choice only when Enable is on; with Disable it posts at once. It
      // then sets act to scheName and submits the whole form, so the caller's other fields go too.
      out.append( "if ( frm.runType[1].checked == true ) {" );//enabled
      out.append( "if ( frm.byType[0].checked == false && frm.byType[1].checked == false && frm.byType[2].checked == false ) { " );
      out.append( "alert( \"" + userBean.getMessage("Please select 'By Day' or 'By Week' or 'By Month'") + "\" );" );
      out.append( "return;" );
      out.append( "}" );
      out.append( "}" );//enabled
      out.append( "frm.act.value='" + scheName + "';" );
      out.append( "frm.submit();" );
      out.append( "}" );
      // Runs while the page loads: a stored runType of -1, or no stored schedule at all, starts
      // the panel disabled.
      out.append( "scheCheck('" + ( runType == - 1 ?  "disable" :  "enable" ) + "');" );
      out.append( "</script>" );
      out.append( "</td>" );
      out.append( "</tr>" );
      out.append( "<tr>" );
      out.append( "<td bgcolor=#D8E0EF colspan=2>" );
      out.append( "<input class=input-p type=button value=\"" + userBean.getMessage("Schedule") + "\" onclick='check()'>" );
      out.append( "</td>" );
      out.append( "</tr>" );

      return out;
   }

   /**
    * Writes a one-time schedule panel: Disable/Enable, an hour, a quarter-hour, a date picked from
    * a calendar, and a Schedule button. When a stored schedule for object and actName exists, the
    * time, date, chosen extents and RAID level are restored; check() then validates and posts
    * act=scheName.
    */
   public static StringBuffer drawSchedule( UserBean userBean, String frmName, String object, String actName, String scheName, String attName ) {
      StringBuffer out = new StringBuffer();

      //schedule parameters
      int runType = -1;
      int minute = -1;
      int hour = -1;
      int week = -1;
      int day = -1;
      int month = -1;
      int year = -1;
      Map extInActXML = null;
      ScheduleData scheData = new ScheduleData();
      boolean rtn;
      // rtn is true only when a stored schedule was found; it decides whether the time and date
      // start filled in.
      rtn = scheData.loadByObjectActName( object, actName );
      if ( rtn ) {
          minute = scheData.getMinute();
          hour = scheData.getHour();
          week = scheData.getWeek();
          day = scheData.getDay();
          month = scheData.getMonth();
          year = scheData.getYear();
          runType = scheData.getRunType();
          extInActXML = scheData.getExtInActXML();
      }

      // Each saved pdID and extID pair goes to selByAxis with attName; this is the same pair that
      // expExt and rbExt write into each cell's axis as ext_<pdID>_<extID>. When a level is
      // stored, the level select and setField it uses come from drawMigration, earlier in the same
      // page.
      if( extInActXML != null ){
          out.append( "<script type='text/JavaScript'>" );
          List pdList = (List)extInActXML.get( "physicalDrive" );
          String raidLevel = (String)extInActXML.get( "raidLevel" );
          String parityCount = (String)extInActXML.get( "parityCount" );
	      String subArrayCount = (String)extInActXML.get( "subArrayCount" );

          if( pdList != null ){
              for( int i=0; i<pdList.size(); i++ ){
                  Map pdAttrs = (Map)pdList.get( i );
                  String pdID = (String)pdAttrs.get( "pdID" );
                  String extID = (String)pdAttrs.get( "extID" );
                  out.append( "selByAxis( '" + attName + "', '" + pdID + "', '" + extID + "' );" );
              }
          }
          if( raidLevel != null ){
              out.append( "var raidLevel = document.getElementsByName( 'raidLevel' )[0];" );
              // raidLevel is written into the script as a bare literal, so it must be numeric
              // text.
              out.append( "raidLevel.value = " + raidLevel + ";" );
              out.append( "setField( raidLevel );" );
          }
          out.append( "</script>" );
      }

  //disable or enable button
      out.append( "<tr>" );
      out.append( "<td>" );

      out.append( "<table border='0' width='100%'>" );
      out.append( "<tr class='text4b'>" );
      out.append( "<td colspan='2'>" );//even row
      out.append( "<input type='radio' name='runType' value='-1' onclick='scheCheck( \"disable\" )'/>" + userBean.getMessage("Disable") );
      // Enable posts 0 here, whereas the recurring panel's Enable posts 1; Disable posts -1 in
      // both.
      out.append( "&nbsp;&nbsp;<input type='radio' id='runType' name='runType' value='0' onclick='scheCheck( \"enable\" )'/>" + userBean.getMessage("Enable") );
      out.append( "</td>" );
      out.append( "</tr>" );

      out.append( "<tr id='byTime'>" );
      out.append( "<td class='text4' bgcolor=#D8E0EF>" + userBean.getMessage("Start At") + "</td>" );//even row
      out.append( "<td class='text5' bgcolor=#FFFFFF>" );
      if ( rtn ) {
          out.append( "<select name='tmHrs' onkeypress='JavaScript:return false;' title=\"" + userBean.getMessage("Hour") + "\">" );//even row
          for ( int i = 0; i < 24; i++ ) {
              out.append( "<option value='" + i + "'" + ( i == hour ? " selected" : "" ) + ">" + i + "</option>" );
          }
          out.append( "</select>&nbsp;<b>:</b>&nbsp;" );
          out.append( "<select name='tmMin' onkeypress='JavaScript:return false;' title=\"" + userBean.getMessage("Minute") + "\">" );//even row
          for ( int i = 0; i < 60; i += 15 ) {
              out.append( "<option value='" + i + "'" + ( i == minute ? " selected" : "" ) + ">" + i + "</option>" );
          }
          out.append( "</select>&nbsp;" );
          // Month is kept zero-based like the JavaScript Date month, hence month + 1: month 0 and
          // day 5 show as 1/5 followed by the year. check() reverses it with scheDates[0] - 1.
          out.append( "<input type='text' size='16' maxlength='16' name='tmDate' onclick='javascript:show_calendar(\"" + frmName + ".tmDate\");' onkeypress='JavaScript:return false;' title='Date' value='" + ( month + 1 ) + "/" + day + "/" + year + "'>" );
      }
      else {
          out.append( "<select name='tmHrs' onkeypress='JavaScript:return false;' title=\"" + userBean.getMessage("Hour") + "\">" );//even row
          for ( int i = 0; i < 24; i++ ) {
              out.append( "<option value='" + i + "'>" + i + "</option>" );
          }
          out.append( "</select>&nbsp;<b>:</b>&nbsp;" );
          out.append( "<select name='tmMin' onkeypress='JavaScript:return false;' title=\"" + userBean.getMessage("Minute") + "\">" );//even row
          for ( int i = 0; i < 60; i += 15 ) {
              out.append( "<option value='" + i + "'>" + i + "</option>" );
          }
          out.append( "</select>&nbsp;" );
          // Without a stored schedule the date box starts empty; key presses are blocked, so the
          // calendar popup is the only way to fill it.
          out.append( "<input type='text' size='16' maxlength='16' name='tmDate' onclick='javascript:show_calendar(\"" + frmName + ".tmDate\");' onkeypress='JavaScript:return false;' title=\"" + userBean.getMessage("Date") + "\">" );
      }
      out.append( "</td>" );
      out.append( "</tr>" );
      //example
      out.append( "<tr>" );
      out.append( "<td class='text4' bgcolor=#D8E0EF>" + userBean.getMessage("Example") + "</td>" );//odd row
      out.append( "<td class='text5' bgcolor=#FFFFFF>10:30 09/21/2004(hh:mm MM/dd/yyyy)</td>" );
      out.append( "</tr>" );
      out.append( "</table>" );

      out.append( "<script language='JavaScript'>" );
      out.append( "var frm = document.getElementsByName( '" + frmName + "' )[0];" );
      out.append( "function scheCheck( type ) {" );
      out.append( "if ( type == 'disable' ) {" );
      out.append( "frm.runType[0].checked = true;" );
      out.append( "frm.tmHrs.disabled = true;" );
      out.append( "frm.tmMin.disabled = true;" );
      out.append( "frm.tmDate.disabled = true;" );
      out.append( "} else if ( type == 'enable' ) {" );
      out.append( "frm.runType[1].checked = true;" );
      out.append( "frm.tmHrs.disabled = false;" );
      out.append( "frm.tmMin.disabled = false;" );
      out.append( "frm.tmDate.disabled = false;" );
      out.append( "}" );
      out.append( "}" );
      //check
      out.append( "function check() { " );
      // When not disabled, the page's chkExt must first accept the extent choice; the name is
      // resolved at click time, so chkExt may be defined later in the page.
      out.append( "if ( !frm.runType[0].checked ) {" );//enabled
         out.append( "if ( !chkExt() ) {" );
         out.append( "return;" );
      out.append( "} }" );
      out.append( "if ( frm.runType[1].checked == true ) {" );//enabled
      out.append( "if ( frm.tmDate.value == '' ) { " );
      out.append( "alert( \"" + userBean.getMessage("Please put a date in the date field.") + "\" );" );
      out.append( "return;" );
      out.append( "}" );
      // The date is read as month/day/year; e.g. 1/5 with hour 10 and minute 30 builds 10:30 on 5
      // January of that year, and a moment already past is refused with an alert.
      out.append( "var scheDates = frm.tmDate.value.split( '/' );" );
      out.append( "var scheDate = new Date( scheDates[2] , scheDates[0] - 1, scheDates[1], frm.tmHrs.value, frm.tmMin.value, 0 );" );
      out.append( "var nowDate = new Date();" );
      out.append( "if ( scheDate.getTime() < nowDate.getTime() ) {" );
      out.append( "	alert( \"" + userBean.getMessage("Please select a date/time in the future.") + "\" );" );
	  out.append( "	return;" );
	  out.append( "}" );
      out.append( "}" );//enabled
      // Both paths end by setting act and submitting; with Disable the time fields are disabled
      // and so absent from the post.
      out.append( "frm.act.value='" + scheName + "';" );
      out.append( "frm.submit();" );
      out.append( "}" );
      out.append( "scheCheck('" + ( runType == - 1 ?  "disable" :  "enable" ) + "');" );
      out.append( "</script>" );
      out.append( "</td>" );
      out.append( "</tr>" );

      out.append( "<tr>" );
      out.append( "<td bgcolor=#D8E0EF colspan=2>" );
      out.append( "<input class=input-p type=button value=\"" + userBean.getMessage("Schedule") + "\" onclick='check()'>" );
      out.append( "</td>" );
      out.append( "</tr>" );

      return out;
   }

   /**
    * Appends a JavaScript alert statement into the chkExt being generated. It refers to
    * expectedTotalExts, iUsedExt and isUsedEven, so it may only be called inside a case that has
    * set them; the number shown is computed in the browser as expectedTotalExts - iUsedExt.
    */
   private static final void appendAlertMigrationWraningMessage( StringBuffer msg, UserBean userBean, boolean isEvenRequir ) {
      // With isEvenRequir the wording of the alert follows the parity of the extents in use,
      // because an even total needs even plus even or odd plus odd: 4 in use asks for an even
      // number, 3 for an odd one.
      if ( isEvenRequir ) {
         msg.append( "if ( isUsedEven ) {" );
         msg.append( "alert( \"" );
         msg.append( userBean.getMessage("New LD needs to be added at least") );
         msg.append( " \" + ( expectedTotalExts - iUsedExt ) + \" " ).append( userBean.getMessage("drive(s)") );
         msg.append( userBean.getMessage(" and the number should be even.") );
         msg.append( "\" );" );
         msg.append( "} else {" );
         msg.append( "alert( \"" );
         msg.append( userBean.getMessage("New LD needs to be added at least") );
         msg.append( " \" + ( expectedTotalExts - iUsedExt ) + \" " ).append( userBean.getMessage("drive(s)") );
         msg.append( userBean.getMessage(" and the number should be odd.") );
         msg.append( "\" );" );
         msg.append( "}" );
      } else {
         msg.append( "alert( \"" );
         msg.append( userBean.getMessage("New LD needs to be added at least") );
         msg.append( " \" + ( expectedTotalExts - iUsedExt ) + \" " ).append( userBean.getMessage("drive(s).") );
         msg.append( "\" );" );
      }
   }

   /**
    * Escapes the five HTML-significant characters, so a value can sit in text or in a single- or
    * double-quoted attribute. null comes back as null, which string concatenation then writes as
    * the text null.
    */
   private static String escapeHtml( String s ) {
      if ( s == null ) {
         return null;
      }
      StringBuffer sb = new StringBuffer( s.length() );
      for ( int i = 0; i < s.length(); i++ ) {
         char c = s.charAt( i );
         switch ( c ) {
            case '&': sb.append( "&amp;" ); break;
            case '<': sb.append( "&lt;" ); break;
            case '>': sb.append( "&gt;" ); break;
            case '"': sb.append( "&quot;" ); break;
            case '\'': sb.append( "&#39;" ); break;
            default: sb.append( c );
         }
      }
      return sb.toString();
   }

   /**
    * URL-encodes s as UTF-8 for the query strings of redirects and reload timers: underscores and
    * digits stay as they are, and a space becomes +. Every Java platform must support UTF-8, so
    * the empty-string fallback is not expected to run; null returns null.
    */
   private static String encodeUrlParam( String s ) {
      if ( s == null ) {
         return null;
      }
      try {
         return URLEncoder.encode( s, "UTF-8" );
      } catch ( UnsupportedEncodingException e ) {
         return "";
      }
   }
}
