/*
 * Builds the HTML and inline JavaScript for a spare-drive creation form and returns it as a
 * StringBuffer. When the controller reports no available physical drives, only a redirect script
 * is written. Otherwise the form posts to actSdAction.jsp and holds three parts: a select that
 * offers a global spare or eligible logical drives, a drive picker drawn by createDrive, and a
 * Create button. The page scripts hideOrShow and chkExt both use the objPdSet variable that
 * createDrive declares. escapeHtml and escapeJs encode the request values that are echoed back
 * into attributes and into the redirect script.
 */
package com.alderia.raid.ui;

import com.alderia.raid.Controller;
import com.alderia.raid.LogicalDrive;
import com.alderia.shasta.javabean.UserBean;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.jdom.Element;

public class SdAction
{

	/**
	 * Returns the whole fragment; the caller places it inside an enclosing table, since the markup
	 * opens with row and cell tags. On submit, chkExt sets act to extentSpare and copies
	 * objPdSet.getExtList() into the hidden physicalDrive field that createDrive writes.
	 */
	public static StringBuffer drawCreate( UserBean userBean, Element currentTab,
										   Controller ctrl, String reqObject, int reqTab,
										   String rights )
	{
		StringBuffer out = new StringBuffer();

		int allPdsCnt = LogicalDrive.getAdvailablePhysicalDriveCount( ctrl );
		// With zero or fewer available drives there is nothing to pick, so the browser is sent
		// back to tab 0 of the same object; reqObject is escaped because it sits inside a
		// single-quoted JavaScript string.
		if ( allPdsCnt <= 0 ) {
			out.append( "<script type='text/javascript'>" );
			out.append( "location.href='objMod.jsp?object="+escapeJs( reqObject )+"&tab=0';" );
			out.append( "</script>" );
			return out;
		}

		out.append( "<form name='sdCreation' method=post action='actSdAction.jsp'>" );
		// reqObject and rights are echoed inside single-quoted attributes, so they are
		// entity-encoded; reqTab is an int and needs no encoding.
		out.append( "<input type=hidden name='object' value='"+ escapeHtml( reqObject )+"'>" );
		out.append( "<input type=hidden name='tab' value='"+ reqTab+"'>" );
		out.append( "<input type=hidden name='rights' value='"+ escapeHtml( rights )+"'>" );
		// Left empty here; chkExt fills it in just before submitting.
		out.append( "<input type=hidden name='act' value=''>" );

		out.append( "<tr width=100% >" );
		out.append( "<td bgcolor=#ADBEDA>" );

		out.append( "<table width=100% cellpadding=0 cellspacing=1 border=0>" );
		out.append( "<tr width=100% >" );
		out.append( "<td bgcolor=#ADBEDA>" );

		out.append( "<table width=100% cellpadding=1 cellspacing=1 border=0>" );
		out.append( "<tr width=100% class=text3 bgcolor=#ADBEDA>" );
		out.append( "<td>" );
		//display (collapse, expand) ball
		out.append( "&nbsp;<img src='images/ball-dn.gif' align=absmiddle style='cursor:pointer' " );
		// foldTable receives the id of the parameter table opened below, so the ball image
		// collapses or expands that table.
		out.append( "onclick=foldTable('sdParam') name=sdParami>&nbsp;&nbsp;" +
					userBean.getMessage( "Spare Drive Parameters" ) );
		out.append( "</td>" );
		out.append( "</tr>" );
		out.append( "</table>" );

		out.append( "</td>" );
		out.append( "</tr>" );

		out.append( "<tr width=100% >" );
		out.append( "<td bgcolor=#ADBEDA>" );

		out.append( "<table width=100% cellpadding=2 cellspacing=1 border=0 id=sdParam>" );
		out.append( "<tr>" );
		out.append( "<td bgcolor=#D8E0EF class=text4>" + userBean.getMessage( "Spare Drive Type" ) + "</td>" );
		// selection
		out.append( "<td bgcolor=#FFFFFF class=text5>" );
		out.append( "<select class=selectField name=logicalDrive onchange='hideOrShow(this)'>" );
		// The value 255 marks the global spare; hideOrShow checks for exactly this value to tell
		// global from local.
		out.append( "<option value=255 selected>" + userBean.getMessage( "Global Spare" ) + "</option>" );
		Hashtable allLd = ctrl.getArraySet().getAllLogicalDrive();
		if ( allLd.size() > 0 ) {
			Enumeration ldKeys = allLd.keys();
			// Keys are sorted as Strings, so the order is lexicographic; for example, keys "2" and
			// "10" are listed as "10", then "2".
			List ldKeysList = Collections.list( ldKeys );
			Collections.sort( ldKeysList );
			for ( int ldIdx = 0; ldIdx < ldKeysList.size(); ldIdx++ ) {
				String ldKey = (String)ldKeysList.get(ldIdx);
				LogicalDrive ld = (LogicalDrive)allLd.get(ldKey);
				long ldCapacity = ld.getMinDriveSize();
				// A logical drive is offered only when getNumOfAdvPDsInFree returns a positive
				// count for its minimum drive size.
				if ( ctrl.getNumOfAdvPDsInFree( ldCapacity ) > 0 ) {
					String raidLevel = ld.getAttributeOrg( "raidLevel" );
				    // RAID 0 and JBOD logical drives are never listed as local spare targets.
				    if ( !"0".equals(raidLevel) && !"10".equals(raidLevel) ) {
						String ldName = ld.getDeviceID();
						// The title packs key and capacity with an underscore, for example key "1"
						// and capacity 500 give "1_500"; hideOrShow splits it back into those two
						// values.
						out.append( "<option value='"+ldKey+"' title='"+ldKey+"_"+ldCapacity+"'>"+ldName+"</option>" );
					}
				}
			}
		}
		out.append( "</select>" );

		out.append( "<script type='text/javascript'>" );
		out.append( "function hideOrShow(s) {" );
		out.append( "var opt = s.options[s.selectedIndex];" );
		// Global spare: clear the selection and show every drive. Local spare: hide all drives,
		// clear the selection, then show only the drives that showArrayIdMinSize accepts for that
		// array key and size.
		out.append( "if ( opt.value == 255 ) {" ); // select global spare
		out.append( "objPdSet.reset();" );
		out.append( "objPdSet.showAllPds();" );
		out.append( "} else {" ); // select local spare
		out.append( "objPdSet.hideAllPds();" );
		out.append( "objPdSet.reset();" );
		out.append( "var params = opt.title.split( '_' );" );
		out.append( "var ldKey = params[0];" );
		out.append( "var ldCapacity = params[1];" );
		out.append( "objPdSet.showArrayIdMinSize( ldKey, ldCapacity );" );
		out.append( "}" );
		out.append( "}" );
		out.append( "</script>" );
		out.append( "</td>" );
		out.append( "</tr>" );
		// self-drawing drives
		out.append( "<tr>" );
		out.append( "<td bgcolor=#FFFFFF class=text5 colspan='2'>" );
		// Must run before the page scripts are used, because it declares objPdSet and the hidden
		// physicalDrive field that chkExt writes into.
		out.append( createDrive( userBean, ctrl, "physicalDrive" ) );
		out.append( "</td>" );
		out.append( "</tr>" );

		out.append( "</table>" );

		out.append( "</td>" );
		out.append( "</tr>" );

		out.append( "<tr align=center>" );
		out.append( "<td colspan=2>" );
		out.append( "<input class=input-p type=button name='extSpare' value=\"" + userBean.getMessage( "Create" ) + "\" onclick='chkExt()'>" );
		out.append( "<script type='text/javascript'>" );
		out.append( "function chkExt() {" );
		// act is set before the count check; with no drive selected the user gets an alert and the
		// form is not submitted.
		out.append( "document.forms[0].act.value=\"extentSpare\";" );
		out.append( "if ( objPdSet.getSelectedCountPd() == 0 ) {" );
		out.append( "alert( \""+ userBean.getMessage( "Please select at least 1 drive." ) +"\" );" );
		out.append( "return;" );
		out.append( "}" );
		out.append( "document.forms[0].physicalDrive.value=objPdSet.getExtList();" );
		out.append( "document.forms[0].submit();" );
		out.append( "}" );
		out.append( "</script>" );
		out.append( "</td>" );
		out.append( "</tr>" );

		out.append( "</table>" );

		out.append( "</td>" );
		out.append( "</tr>" );

		out.append( "</form>" );

		return out;
	}

	/**
	 * String.valueOf turns null into "null". Each of the five characters & < > " ' becomes an
	 * entity, for example "a'b" becomes "a&#39;b".
	 */
	private static String escapeHtml( String value )
	{
		String s = String.valueOf( value );
		StringBuffer b = new StringBuffer( s.length() );
		for ( int i = 0; i < s.length(); i++ ) {
			char c = s.charAt( i );
			switch ( c ) {
			case '&' : b.append( "&amp;" ); break;
			case '<' : b.append( "&lt;" ); break;
			case '>' : b.append( "&gt;" ); break;
			case '"' : b.append( "&quot;" ); break;
			case '\'' : b.append( "&#39;" ); break;
			default : b.append( c );
			}
		}
		return b.toString();
	}

	private static String escapeJs( String value )
	{
		String s = String.valueOf( value );
		StringBuffer b = new StringBuffer( s.length() );
		for ( int i = 0; i < s.length(); i++ ) {
			char c = s.charAt( i );
			if ( c < 0x20 || c > 0x7e || c == '\\' || c == '\'' || c == '"'
				 || c == '<' || c == '>' || c == '&' ) {
				String hex = Integer.toHexString( c );
				b.append( "\\u" );
				for ( int p = hex.length(); p < 4; p++ ) {
					b.append( '0' );
				}
				b.append( hex );
			} else {
				b.append( c );
			}
		}
		return b.toString();
	}

	/**
	 * Writes a hidden input whose name and id are attName, then a script that declares objPdSet.
	 * The script adds one PDGraphic for each free drive and an ExtGraphic for each of that drive's
	 * extents, then calls drawInBeSelected once all of them are added.
	 */
	private static StringBuffer createDrive( UserBean userBean, Controller ctrl,
											 String attName )
	{
		StringBuffer out = new StringBuffer();

		out.append( "<input type='hidden' name='" + attName +"' id='" + attName+"'>" );
		out.append( "<table width=100%>" +
					"<tr><td>" );

		out.append( "<script type='text/javascript'>" );
		out.append( "var objPdSet = new PDSetGraphic();" );

		List pdList = ctrl.getFreeExtPd();
		for ( int pdIdx = 0; pdIdx < pdList.size(); pdIdx++ ) {
			Hashtable pdHt = (Hashtable)pdList.get(pdIdx);
			String pdID = (String)pdHt.get( "pdID" );
			String pdPortNo = (String)pdHt.get( "pdPortNo" );
			Long pdCapacity = (Long)pdHt.get( "capacity" );
			List extList = (List)pdHt.get( "extent" );
			// Drives with two or more extents are skipped entirely; a drive with no extents is
			// still added, just without any ExtGraphic.
			if ( extList.size() <= 1 ) {
				// Script variable names are built from the IDs; for example, pdID "3" gives
				// obj_pd_3, and its extent "0" gives obj_ext_3_0.
				out.append( "var obj_pd_" + pdID +" = new PDGraphic( 'pd_"+ pdID +"', "+ pdCapacity.toString() +", "+ pdPortNo +" );" );

				out.append( "objPdSet.addPD( obj_pd_" + pdID +" );" );

				for ( int extIdx = 0; extIdx < extList.size(); extIdx++ ) {
					Hashtable extHt = (Hashtable)extList.get( extIdx );
					String extID = (String)extHt.get( "extID" );
					String arrayID = (String)extHt.get( "arrayID" );
					String extTitle = (String)extHt.get( "extTitle" );
					String extText = (String)extHt.get( "extText" );
					String extColor = (String)extHt.get( "extColor" );
					Long extCapacity = (Long)extHt.get( "capacity" );
					out.append( "var obj_ext_" + pdID +"_"+ extID +" = new ExtGraphic( 'ext_"+ pdID +"_"+ extID +"',"
												+"'"+ arrayID +"'," );
					// The extent capacity is passed twice, as two separate constructor arguments.
					out.append( extCapacity.toString() +", "+ extCapacity.toString() +", "
											+"'"+ extColor +"', '"+ extText +"', '"+ extTitle +"', true );" );
					out.append( "obj_pd_" + pdID+".addEXT( obj_ext_"+ pdID +"_"+ extID +" );" );
				}
			}
		}

		// Drawing is called only after every drive and extent has been added to the set.
		out.append( "objPdSet.drawInBeSelected();" );
        out.append( "</script>" );
		out.append( "</td></tr></table>" );

		return out;
	}

}
