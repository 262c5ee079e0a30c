package com.alderia.raid.ui;

import com.alderia.raid.ArraySet;
import com.alderia.raid.Controller;
import com.alderia.raid.Extend;
import com.alderia.raid.LogicalDrive;
import com.alderia.raid.PhysicalDrive;
import com.alderia.raid.util.RAIDLevel;
import com.alderia.servlet.PMParameter;
import com.alderia.shasta.javabean.UserBean;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.jdom.Element;

/**
 * Renders the HTML for a five-screen logical drive creation wizard. Each screen is one form that
 * posts back to objMod.jsp with a "step" value, and the user's earlier choices are carried forward
 * in hidden fields.
 */
public class LdWizard {
	public LdWizard() {
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Picks the wizard screen from the "step" request parameter. A missing step defaults to 0, and
	 * any value outside 0 to 4 also falls back to the first screen.
	 */
	public static StringBuffer drawCreateArray( UserBean userBean, Element currentTab, Controller ctrl
		, String reqObject, int reqTab, String rights, PMParameter req ) {
		int reqStep = req.getInt( "step", 0 );

		switch( reqStep ) {
		case 0:
			return drawCreateArray0( userBean, ctrl, reqObject, reqTab, req );
		case 1:
			return drawCreateArray1( userBean, ctrl, reqObject, reqTab, req );
		case 2:
			return drawCreateArray2( userBean, ctrl, reqObject, reqTab, rights, req );
		case 3:
			return drawCreateArray3( userBean, ctrl, reqObject, reqTab, req );
		case 4:
			return drawCreateArray4( userBean, currentTab, ctrl, reqObject, reqTab, rights, req );
		}

		// default case
		return drawCreateArray0( userBean, ctrl, reqObject, reqTab, req );
	}

	public static StringBuffer drawCreateArray0( UserBean userBean, Controller ctrl, String reqObject, int reqTab, PMParameter req ) {
		String reqRaidLevel = req.getString( "raidLevel", "" );
		String reqDriveType = req.getString( "driveType", "" );
		double reqArraySize = req.getDouble( "arraySize", 0 );
		String reqArrayName = req.getString( "arrayName", "" );
		String reqPhysicalDrive = req.getString( "physicalDrive", "" );

		StringBuffer out = new StringBuffer();
		// With no usable drives the wizard cannot start. It prints a message and then redirects
		// the browser back to tab 0 of the same object.
		int iMaxNumOfAdvPds = ctrl.getMaxNumOfAdvPDs();
		if ( iMaxNumOfAdvPds <= 0 ) {
			out.append( "<tr width=100%><td bgcolor=#FFFFFF class=text5>" );
			out.append( userBean.getMessage( "No drive available." ) );
			out.append( "</tr></td>" );
			out.append( "<script type='text/javascript'>" );
			// reqObject is placed inside a single-quoted JavaScript string, so it goes through
			// escapeJs rather than escapeHtml.
			out.append( "location.href='objMod.jsp?object=" + escapeJs( reqObject ) + "&tab=0';" );
			out.append( "</script>" );
			return out;
		}

		int iNumOfAdvPDsInFree = ctrl.getNumOfAdvPDsInFree();
		int iMaxNumOfAdvPDsInAllLDs = ctrl.getMaxNumOfAdvPDsInAllLDs();
		out.append( "<tr width=100% >" );
		out.append( "<td bgcolor=#ADBEDA>" );
		out.append( "<form name='createLdSetp0' method='post' action='objMod.jsp?object=" + escapeHtml( reqObject ) + "&tab=" + reqTab + "'>" );
		out.append( "<input type='hidden' name='step' value=''>" );
		// The current choice goes back as lastRaidLevel so that step 1 can tell whether the user
		// changed the RAID level after going back.
		out.append( "<input type='hidden' name='lastRaidLevel' value='" + escapeHtml( reqRaidLevel ) + "'>" );
		out.append( "<input type='hidden' name='driveType' value='" + escapeHtml( reqDriveType ) + "'>" );
		out.append( "<input type='hidden' name='arraySize' value='" + reqArraySize + "'>" );
		out.append( "<input type='hidden' name='arrayName' value='" + escapeHtml( reqArrayName ) + "'>" );
		out.append( "<input type='hidden' name='physicalDrive' value='" + escapeHtml( reqPhysicalDrive ) + "'>" );
		out.append( "<div id='step0'>" );
		out.append( "<table width='100%' cellpadding=20 cellspacing=1 border=0 bgcolor=#ADBEDA>" );
		out.append( "<tr>" );
		out.append( "<td width='30%' valign='top' bgcolor=#D8E0EF>" );
		out.append( "<table cellpadding=0 cellspacing=3 border=0 bgcolor=#D8E0EF>" );
		out.append( "<tr><td><font size='1'>&gt;&gt;</font></td><td bgcolor='yellow' class=text3>" + userBean.getMessage( "Step 1. Select RAID Level" ) + "</td></tr>" );
		out.append( "<tr><td></td><td class=text4>" + userBean.getMessage( "Step 2. Select Drive Group" ) + "</td></tr>" );
		out.append( "<tr><td></td><td class=text4>" + userBean.getMessage( "Step 3. Select Drives" ) + "</td></tr>" );
		out.append( "<tr><td></td><td class=text4>" + userBean.getMessage( "Step 4. Assign a Name" ) + "</td></tr>" );
		out.append( "<tr><td></td><td class=text4>" + userBean.getMessage( "Step 5. Final Settings" ) + "</td></tr>" );
		out.append( "</table>" );
		out.append( "</td>" );
		out.append( "<td valign='top' bgcolor=#ADBEDA>" );
		out.append( "<table width='100%' cellpadding=10 cellspacing=1 border=1>" );
		out.append( "<tr bgcolor=#D8E0EF>" );
		out.append( "<td class=text4>" );
		out.append( "<h3>" + userBean.getMessage( "Select RAID Level" ) + "</h3>" );
		out.append( userBean.getMessage( "Redundant Array of Independent Disks (RAID) combines multiple physical drives to form one logical drive." ) );
		out.append( "<hr/>" );
		out.append( "<table width=100%>" );

		// set RAID radio
		RAIDLevel objRaidLevel = ctrl.getRAIDLevel();
		// The codes passed to supportedRAIDLevel are controller codes, and they differ from the
		// radio values posted later. RAID 6 is checked as 0x60 but posted as "96" (0x60). RAID 10
		// is checked as 0x10 and posted as "16". RAID 50 is checked as 0x50 and posted as "80".
		// JBOD is checked as 0x0a and posted as "10". Any change has to keep each pair in step.
		boolean hasRaid0 = objRaidLevel.supportedRAIDLevel( 0x00 );
		boolean hasRaid1 = objRaidLevel.supportedRAIDLevel( 0x01 );
		boolean hasRaid10 = objRaidLevel.supportedRAIDLevel( 0x10 );
		boolean hasRaid5 = objRaidLevel.supportedRAIDLevel( 0x05 );
		boolean hasRaid6 = objRaidLevel.supportedRAIDLevel( 0x60 );
		boolean hasRaid50 = objRaidLevel.supportedRAIDLevel( 0x50 );
		boolean hasJBOD = objRaidLevel.supportedRAIDLevel( 0x0a );
		// bChecked guarantees that at most one radio is marked checked. It is tested by every
		// level after RAID 0.
		boolean bChecked = false;

		// RAID 0
		if ( hasRaid0 ) {
			String checked = "";
			if ( reqRaidLevel.length() != 0 ) {
				if ( "0".equals( reqRaidLevel ) ) {
					checked = " checked='true'";
					bChecked = true;
				}
			} else if ( iMaxNumOfAdvPds == 1 ) {
				checked = " checked='true'";
				bChecked = true;
			}
			out.append( "<tr><td class=text4><input type='radio' name='raidLevel' value='0' class=text5" + checked + ">" );
			out.append( "<b>RAID 0</b> - " );
			out.append( userBean.getMessage( "Data striped across one or more drives for increased performance but no data protection" ) );
			out.append( "</td></tr>" );
		}

		// RAID 1
		if ( hasRaid1 && ( iNumOfAdvPDsInFree >= 2 || iMaxNumOfAdvPDsInAllLDs == 2 ) ) {
			String checked = "";
			if ( !bChecked ) {
				// If RAID 5 is also offered, RAID 1 becomes the default only with exactly two
				// usable drives; otherwise RAID 5 takes the default. Without RAID 5, RAID 1 is the
				// default unless a different level was posted.
				if ( hasRaid5 ) {
					if ( reqRaidLevel.length() != 0 ) {
						if ( "1".equals( reqRaidLevel ) ) {
							checked = " checked='true'";
							bChecked = true;
						}
					} else if ( iMaxNumOfAdvPds == 2 ) {
						checked = " checked='true'";
						bChecked = true;
					}
				} else {
					checked = " checked='true'";
					bChecked = true;

					if ( reqRaidLevel.length() != 0 && !"1".equals( reqRaidLevel ) ) {
						checked = "";
						bChecked = false;
					}
				}
			}

			out.append( "<tr><td class=text4><input type='radio' name='raidLevel' value='1' class=text5" + checked + ">" );
			out.append( "<b>RAID 1</b> - " );
			out.append( userBean.getMessage( "Mirrored pairs of drives for data protection with increased read performance" ) );
			out.append( "</td></tr>" );
		}

		// RAID 5
		if ( hasRaid5 && ( iNumOfAdvPDsInFree >= 3 || iMaxNumOfAdvPDsInAllLDs >= 3 ) ) {
			String checked = "";
			if ( !bChecked ) {
				// RAID 5 becomes the default whenever nothing above it was checked, unless the
				// request names another level.
				checked = " checked='true'";
				bChecked = true;

				if ( reqRaidLevel.length() != 0 && !"5".equals( reqRaidLevel ) ) {
					checked = "";
					bChecked = false;
				}
			}
			out.append( "<tr><td class=text4><input type='radio' name='raidLevel' value='5' class=text5" + checked + ">" );
			out.append( "<b>RAID 5</b> - " );
			out.append( userBean.getMessage( "Striped parity on 3 or more drives, ultimate data protection, capacity and performance balance" ) );
			out.append( "</td></tr>" );
		}

		// RAID 6
		if ( hasRaid6 && ( iNumOfAdvPDsInFree >= 3 || iMaxNumOfAdvPDsInAllLDs >= 3 ) ) {
			String checked = "";
			// RAID 6, RAID 10, RAID 50 and JBOD are checked only when the request names them. They
			// are never chosen as a default.
			if ( !bChecked ) {
				if ( reqRaidLevel.length() != 0 ) {
					if ( "96".equals( reqRaidLevel ) ) {
						checked = " checked='true'";
						bChecked = true;
					}
				}
			}

			out.append( "<tr><td class=text4><input type='radio' name='raidLevel' value='96' class=text5" + checked + ">" );
			out.append( "<b>RAID 6</b> - " );
			out.append( userBean.getMessage( "Dual parity striped on 3 or more drives, ultimate data protection, capacity and performance balance" ) );
			out.append( "</td></tr>" );
		}

		// RAID 10
		if ( hasRaid10 && ( iNumOfAdvPDsInFree >= 4 || ( iMaxNumOfAdvPDsInAllLDs >= 4 && ( iMaxNumOfAdvPDsInAllLDs % 2 ) == 0 ) ) ) {
			String checked = "";
			if ( !bChecked ) {
				if ( reqRaidLevel.length() != 0 ) {
					if ( "16".equals( reqRaidLevel ) ) {
						checked = " checked='true'";
						bChecked = true;
					}
				}
			}

			out.append( "<tr><td class=text4><input type='radio' name='raidLevel' value='16' class=text5" + checked + ">" );
			out.append( "<b>RAID 10</b> - " );
			out.append( userBean.getMessage( "Data mirrored then striped across 4 or more drives, for double drive failure protection" ) );
			out.append( "</td></tr>" );
		}

		// RAID 50
		if ( hasRaid50 && ( iNumOfAdvPDsInFree >= 6 || ( iMaxNumOfAdvPDsInAllLDs >= 6 && ( iMaxNumOfAdvPDsInAllLDs % 2 ) == 0 ) ) ) {
			String checked = "";
			if ( !bChecked ) {
				if ( reqRaidLevel.length() != 0 ) {
					if ( "80".equals( reqRaidLevel ) ) {
						checked = " checked='true'";
						bChecked = true;
					}
				}
			}

			out.append( "<tr><td class=text4><input type='radio' name='raidLevel' value='80' class=text5" + checked + ">" );
			out.append( "<b>RAID 50</b> - " );
			out.append( userBean.getMessage( "RAID 5 arrays striped over 6 or more drive, for double drive failure protection" ) );
			out.append( "</td></tr>" );
		}

		// JBOD
		if ( hasJBOD && iNumOfAdvPDsInFree >= 1 ) {
			String checked = "";
			if ( !bChecked ) {
				if ( reqRaidLevel.length() != 0 ) {
					if ( "10".equals( reqRaidLevel ) ) {
						checked = " checked='true'";
						bChecked = true;
					}
				}
			}

			out.append( "<tr><td class=text4><input type='radio' name='raidLevel' value='10' class=text5" + checked + ">" );
			out.append( "<b>JBOD</b> - " );
			out.append( userBean.getMessage( "Just a Bunch Of Drives: independent connected drives with no RAID interconnection" ) );
			out.append( "</td></tr>" );
		}

		out.append( "</td></tr>" );
		out.append( "</table>" );
		out.append( "<hr/>" );
		out.append( "<center>" );
		out.append( "<input class=input-p type='button' value=\"" + userBean.getMessage( "<< Prev" ) + "\" disabled='true'/>" );
		// Submitting with step=1 moves to the drive group screen. The Prev button is disabled
		// because this is the first step.
		out.append( "<input class=input-p type='submit' value=\"" + userBean.getMessage( "Next >>" ) + "\" onclick='JavaScript:document.forms[0].step.value=1;'/>" );
		out.append( "</center>" );
		out.append( "</td>" );
		out.append( "</tr>" );
		out.append( "</table>" );
		out.append( "</td>" );
		out.append( "</tr>" );
		out.append( "</table>" );
		out.append( "</div></form>" );
		out.append( "</td>" );
		out.append( "</tr>" );
		out.append( "</table>" );
		out.append( "</td>" );
		out.append( "</tr>" );

		return out;
	}

	public static StringBuffer drawCreateArray1( UserBean userBean, Controller ctrl, String reqObject, int reqTab, PMParameter req ) {
		String reqRaidLevel = req.getString( "raidLevel", "" );
		String reqLastRaidLevel = req.getString( "lastRaidLevel", null );
		String reqDriveType = req.getString( "driveType", "" );
		double reqArraySize = req.getDouble( "arraySize", 0 );
		String reqArrayName = req.getString( "arrayName", "" );
		String reqPhysicalDrive = req.getString( "physicalDrive", "" );
		// The drive group choice is dropped when the RAID level changed since the last visit,
		// because the earlier group may not suit the new level. When lastRaidLevel is absent,
		// which happens when coming back from step 2, the choice is kept.
		if ( reqLastRaidLevel != null && !reqRaidLevel.equals( reqLastRaidLevel ) ) {
			reqDriveType = "";
		}
		StringBuffer out = new StringBuffer();
		out.append( "<tr width=100% >" );
		out.append( "<td bgcolor=#ADBEDA>" );
		out.append( "<form method='post' action='objMod.jsp?object=" + escapeHtml( reqObject ) + "&tab=" + reqTab + "'>" );
		out.append( "<input type='hidden' name='step' value=''>" );
		out.append( "<input type='hidden' name='raidLevel' value='" + escapeHtml( reqRaidLevel ) + "'>" );
		out.append( "<input type='hidden' name='arraySize' value='" + reqArraySize + "'>" );
		out.append( "<input type='hidden' name='arrayName' value='" + escapeHtml( reqArrayName ) + "'>" );
		out.append( "<input type='hidden' name='physicalDrive' value='" + escapeHtml( reqPhysicalDrive ) + "'>" );
		out.append( "<div id='step1'>" );
		out.append( "<table width='100%' cellpadding=20 cellspacing=1 border=0 bgcolor=#ADBEDA>" );
		out.append( "<tr>" );
		out.append( "<td width='30%' valign='top' bgcolor=#D8E0EF>" );
		out.append( "<table cellpadding=0 cellspacing=3 border=0 bgcolor=#D8E0EF>" );
		out.append( "<tr><td></td><td class=text4>" + userBean.getMessage( "Step 1. Select RAID Level" ) + "</td></tr>" );
		out.append( "<tr><td><font size='1'>&gt;&gt;</font></td><td bgcolor='yellow' class=text3>" + userBean.getMessage( "Step 2. Select Drive Group" ) + "</td></tr>" );
		out.append( "<tr><td></td><td class=text4>" + userBean.getMessage( "Step 3. Select Drives" ) + "</td></tr>" );
		out.append( "<tr><td></td><td class=text4>" + userBean.getMessage( "Step 4. Assign a Name" ) + "</td></tr>" );
		out.append( "<tr><td></td><td class=text4>" + userBean.getMessage( "Step 5. Final Settings" ) + "</td></tr>" );
		out.append( "</table>" );
		out.append( "</td>" );
		out.append( "<td valign='top' bgcolor=#ADBEDA>" );
		out.append( "<table width='100%' cellpadding=10 cellspacing=1 border=1>" );
		out.append( "<tr bgcolor=#D8E0EF>" );
		out.append( "<td class=text4>" );
		out.append( "<h3>" + userBean.getMessage( "Select Drive Group" ) + "</h3>" );
		out.append( userBean.getMessage( "Please select a free drive(s) or one logical drive that has free space." ) );
		out.append( "<hr/>" );
		out.append( "<table width=100%>" );
		out.append( "<tr><td class=text4>" + userBean.getMessage( "Select one of the following groups:" ) + "</td></tr>" );
		// Minimum drive count for each posted RAID level code. An unknown or empty level keeps the
		// default of 1.
		int iMinNumOfAdvPDsInRaidLevel = 1; // default value
		if ( "0".equals( reqRaidLevel ) ) {
			iMinNumOfAdvPDsInRaidLevel = 1;
		} else if ( "1".equals( reqRaidLevel ) ) {
			iMinNumOfAdvPDsInRaidLevel = 2;
		} else if ( "5".equals( reqRaidLevel ) ) {
			iMinNumOfAdvPDsInRaidLevel = 3;
		} else if ( "96".equals( reqRaidLevel ) ) {
			iMinNumOfAdvPDsInRaidLevel = 3;
		} else if ( "16".equals( reqRaidLevel ) ) {
			iMinNumOfAdvPDsInRaidLevel = 4;
		} else if ( "80".equals( reqRaidLevel ) ) {
			iMinNumOfAdvPDsInRaidLevel = 6;
		} else if ( "10".equals( reqRaidLevel ) ) {
			iMinNumOfAdvPDsInRaidLevel = 1;
		}

		boolean bChecked = false;
		/* Free Driver */
		int iNumOfAdvPDsInFree = ctrl.getNumOfAdvPDsInFree();
		if ( iNumOfAdvPDsInFree >= iMinNumOfAdvPDsInRaidLevel ) {
			// The value 255 stands for "all free drives". Steps 2 and createLd look for this same
			// value.
			out.append( "<tr><td class=text4 ><div title=\"" + userBean.getMessage( "Select all free (unassigned) disk drives" ) + "\"><input type='radio' name='driveType' value='255' class=text5" );
			// With no earlier choice, Free Drive(s) is preselected. Once it is checked, no
			// existing logical drive below it can also be checked.
			if ( reqDriveType.length() != 0 ) {
				if ( "255".equals( reqDriveType ) ) {
					bChecked = true;
					out.append( " checked='true'" );
				}
			} else {
				bChecked = true;
				out.append( " checked='true'" );
			}
			out.append( ">" + userBean.getMessage( "Free Drive(s)" ) + "</div></td></tr>" );
		}

		/* Existing logical drives */
		if ( !"10".equals( reqRaidLevel ) ) { // JBOD drive group has no
			// "Existing Drive Group"
			Hashtable allLds = ctrl.getArraySet().getAllLogicalDrive();
			Enumeration ldElems = allLds.elements();
			while ( ldElems.hasMoreElements() ) {
				LogicalDrive ld = (LogicalDrive) ldElems.nextElement();
				String ldID = ld.getLdID();
				int iNumOfAdvPds = ld.getNumOfAdvailablePDs();

				/* Raid 1, Raid 10 and Raid 50 need a matching drive count */
				boolean bDisplayThisLD = false;
				// RAID 1 needs an existing group of exactly two drives. RAID 10 and RAID 50 need
				// an even count at or above their minimum. All other levels only need the minimum.
				if ( "1".equals( reqRaidLevel ) ) {
					if ( iNumOfAdvPds == iMinNumOfAdvPDsInRaidLevel )
						bDisplayThisLD = true;
				} else if ( "16".equals( reqRaidLevel ) ) {
					if ( iNumOfAdvPds >= iMinNumOfAdvPDsInRaidLevel && ( iNumOfAdvPds % 2 ) == 0 ) {
						bDisplayThisLD = true;
					}
				} else if ( "80".equals( reqRaidLevel ) ) {
					if ( iNumOfAdvPds >= iMinNumOfAdvPDsInRaidLevel && ( iNumOfAdvPds % 2 ) == 0 ) {
						bDisplayThisLD = true;
					}
				} else {
					if ( iNumOfAdvPds >= iMinNumOfAdvPDsInRaidLevel )
						bDisplayThisLD = true;
				}

				if ( bDisplayThisLD ) {
					// The radio value is the logical drive ID, and step 2 uses that ID to look the
					// drive back up.
					out.append( "<tr><td class=text4><div title=\"" + userBean.getMessage( "Select the free portion of disk drives whose other portion is assigned to" ) + " &lt;" + escapeHtml( ld.getDeviceID() ) + "&gt;\"><input type='radio' name='driveType' value='" + escapeHtml( ld.getLdID() ) + "' class=text5" );
					// If Free Drive(s) was not offered and nothing was posted, the first logical
					// drive that qualifies becomes the default.
					if ( !bChecked ) {
						if ( reqDriveType.length() != 0 ) {
							if ( reqDriveType.equals( ldID ) ) {
								bChecked = true;
								out.append( " checked='true'" );
							}
						} else {
							bChecked = true;
							out.append( " checked='true'" );
						}
					}

					out.append( ">" + escapeHtml( ld.getDeviceID() ) + "</div></td></tr>" );
				}
			}
		}

		out.append( "</table>" );
		out.append( "<hr/>" );
		out.append( "<center>" );
		out.append( "<input class=input-p type='submit' value=\"" + userBean.getMessage( "<< Prev" ) + "\" onclick='JavaScript:document.forms[0].step.value=0;'/>" );
		out.append( "<input class=input-p type='submit' value=\"" + userBean.getMessage( "Next >>" ) + "\" onclick='JavaScript:document.forms[0].step.value=2;'/>" );
		out.append( "</center>" );
		out.append( "</td>" );
		out.append( "</tr>" );
		out.append( "</table>" );
		out.append( "</td>" );
		out.append( "</tr>" );
		out.append( "</table>" );
		out.append( "</div></form>" );
		out.append( "</td>" );
		out.append( "</tr>" );
		out.append( "</table>" );
		out.append( "</td>" );
		out.append( "</tr>" );
		return out;
	}

	public static StringBuffer drawCreateArray2( UserBean userBean, Controller ctrl, String reqObject, int reqTab, String rights, PMParameter req ) {
		String reqRaidLevel = req.getString( "raidLevel", "" );
		String reqDriveType = req.getString( "driveType", "" );
		// A missing arraySize reads as -0.1 here, not 0. As a result, the "maximum capacity"
		// default below applies only when 0 was actually posted, and the field then shows 0.0
		// because the value is not above 0.
		double reqArraySize = req.getDouble( "arraySize", -0.1 );
		String reqArrayName = req.getString( "arrayName", "" );
		String reqPhysicalDrive = req.getString( "physicalDrive", "" );
		StringBuffer out = new StringBuffer();
		out.append( "<tr width=100% >" );
		out.append( "<td bgcolor=#ADBEDA>" );
		out.append( "<form method='post' action='objMod.jsp?object=" + escapeHtml( reqObject ) + "&tab=" + reqTab + "'>" );
		out.append( "<input type='hidden' name='object' value='" + escapeHtml( reqObject ) + "'>" );
		out.append( "<input type='hidden' name='tab' value='" + reqTab + "'>" );
		out.append( "<input type='hidden' name='rights' value='" + escapeHtml( rights ) + "'>" );
		out.append( "<input type='hidden' name='step' value=''>" );
		out.append( "<input type='hidden' name='raidLevel' value='" + escapeHtml( reqRaidLevel ) + "'>" );
		out.append( "<input type='hidden' name='driveType' value='" + escapeHtml( reqDriveType ) + "'>" );
		out.append( "<input type='hidden' name='arrayName' value='" + escapeHtml( reqArrayName ) + "'>" );
		// physicalDrive is left empty on purpose. check() and the Prev button fill it from
		// objPdSet.getExtList() just before submitting.
		out.append( "<input type='hidden' name='physicalDrive' value=''>" );
		// The default of 3 is only a placeholder. check() replaces it with the real selection
		// count when it forces maximum capacity.
		out.append( "<input type='hidden' name='selectedExts' value='3'>" );
		out.append( "<input type=hidden name='act' value='logicalDriveCreateByExtent'>" );
		out.append( "<div id='step2'>" );
		out.append( "<table width='100%' cellpadding=20 cellspacing=1 border=0 bgcolor=#ADBEDA>" );
		out.append( "<tr>" );
		out.append( "<td width='30%' valign='top' bgcolor=#D8E0EF>" );
		out.append( "<table width='100%' cellpadding=0 cellspacing=3 border=0 bgcolor=#D8E0EF>" );
		out.append( "<tr><td></td><td class=text4>" + userBean.getMessage( "Step 1. Select RAID Level" ) + "</td></tr>" );
		out.append( "<tr><td></td><td class=text4>" + userBean.getMessage( "Step 2. Select Drive Group" ) + "</td></tr>" );
		out.append( "<tr><td><font size='1'>&gt;&gt;</font></td><td bgcolor='yellow' class=text3>" + userBean.getMessage( "Step 3. Select Drives" ) + "</td></tr>" );
		out.append( "<tr><td></td><td class=text4>" + userBean.getMessage( "Step 4. Assign a Name" ) + "</td></tr>" );
		out.append( "<tr><td></td><td class=text4>" + userBean.getMessage( "Step 5. Final Settings" ) + "</td></tr>" );
		out.append( "</table>" );
		out.append( "</td>" );
		out.append( "<td valign='top' bgcolor=#ADBEDA>" );
		out.append( "<table width='100%' cellpadding=10 cellspacing=1 border=1>" );
		out.append( "<tr bgcolor=#D8E0EF>" );
		out.append( "<td class=text4>" );
		out.append( "<h3>" + userBean.getMessage( "Select Drives" ) + "</h3>" );
		out.append( "<div id='divExtDesc'>" );
		if ( "0".equals( reqRaidLevel ) ) {
			out.append( userBean.getMessage( "RAID 0 Stripe: Data is striped across one or more drives for increased performance but no redundancy." ) );
		} else if ( "1".equals( reqRaidLevel ) ) {
			out.append( userBean.getMessage( "RAID 1 Mirror: Data is mirrored over a pair of drives for redundancy and increased read performance." ) );
		} else if ( "5".equals( reqRaidLevel ) ) {
			out.append( userBean.getMessage( "RAID 5 Striped Parity: Data is striped over 3 or more drives, parity provides redundancy using less space. Best overall balance of performance, capacity and protection." ) );
		} else if ( "96".equals( reqRaidLevel ) ) {
			out.append( userBean.getMessage( "RAID 6 Striped Parity: Data is dual parity striped over 3 or more drives, parity provides redundancy using less space. Best overall balance of performance, capacity and protection." ) );
		} else if ( "16".equals( reqRaidLevel ) ) {
			out.append( userBean.getMessage( "RAID 10 Mirror + Stripe: Data is mirrored then striped across 4 or more drives for redundancy and increased performance." ) );
		} else if ( "80".equals( reqRaidLevel ) ) {
			out.append( userBean.getMessage( "RAID 50 RAID5 stripe set: RAID 5 arrays striped over 6 or more drives for redundancy and increased performance." ) );
		} else if ( "10".equals( reqRaidLevel ) ) {
			out.append( userBean.getMessage( "Just a Bunch of Drives (JBOD): Drives operate alone with no RAID features." ) );
		}
		out.append( "</div>" );
		out.append( "<hr/>" );
		out.append( "<table width=100%>" );

		String arraySizeDisabled = "";
		String chkMaxDisabled = "";
		String chkMaxChecked = "";
		int maxExtSize = ctrl.getMaxExtentPerDisk();
		/* Drive Selection or Existing Drive Group Selection */
		if ( "255".equals( reqDriveType ) || "256".equals( reqDriveType ) ) {
			if ( "10".equals( reqRaidLevel ) ) {
				chkMaxDisabled = " disabled='true'";
				chkMaxChecked = " checked='true'";
			} else {
				// When a disk can hold only one extent, it cannot be split, so maximum capacity is
				// forced and locked.
				if ( maxExtSize <= 1 ) {
					chkMaxDisabled = " disabled='true'";
					chkMaxChecked = " checked='true'";
				}
			}
		} else {
			// These two lines assume the ID names an existing logical drive that has at least one
			// extent. If the lookup fails, ld is null; if the drive has no extents, nextElement()
			// throws NoSuchElementException.
			LogicalDrive ld = (LogicalDrive) ctrl.getArraySet().getAllLogicalDrive().get( reqDriveType );
			Extend ext = (Extend) ld.getAllExtent().elements().nextElement();
			PhysicalDrive pd = ext.getParent();
			// This compares the extent count on the disk under the logical drive's first extent.
			// Once it has reached the controller's limit per disk, no further extent can be
			// carved, so the full size is required.
			int extSize = pd.getExtendSet().getAllExtent().size();
			if ( extSize >= maxExtSize ) {
				chkMaxDisabled = " disabled='true'";
				chkMaxChecked = " checked='true'";
			}
		}
		// An arraySize of 0 means "maximum capacity" throughout the wizard. Step 4 displays it
		// that way.
		if ( reqArraySize == 0 ) {
			chkMaxChecked = " checked='true'";
		}
		if ( chkMaxChecked.length() > 0 ) {
			arraySizeDisabled = " disabled='true'";
		}

		out.append( "<tr><td class=text4>" + userBean.getMessage( "Logical Drive Size" ) + "</td>" );
		if ( reqArraySize > 0 ) {
			out.append( "<td class=text5><input type='text' class=text5 size=9 name='arraySize' value='" + reqArraySize + "'" + arraySizeDisabled + "/> GB<br>" );
		} else {
			out.append( "<td class=text5><input type='text' class=text5 size=9 name='arraySize' value='0.0'" + arraySizeDisabled + "/> GB<br>" );
		}
		out.append( "<input type='checkbox' name='chkMax'" + chkMaxChecked + " onclick='chkMaxCapacity()'" + chkMaxDisabled + "/>" );
		out.append( userBean.getMessage( "Use Maximum Capacity" ) + "</td></tr>" );
		out.append( "<tr><td class=text4 colspan=2 id=tdSelExt>" );
		if ( "0".equals( reqRaidLevel ) ) {
			out.append( userBean.getMessage( "Please select at least 1 drive for RAID 0." ) );
		} else if ( "1".equals( reqRaidLevel ) ) {
			out.append( userBean.getMessage( "Please select 2 drives for RAID 1." ) );
		} else if ( "5".equals( reqRaidLevel ) ) {
			out.append( userBean.getMessage( "Please select at least 3 drives for RAID 5." ) );
		} else if ( "96".equals( reqRaidLevel ) ) {
			out.append( userBean.getMessage( "Please select at least 3 drives for RAID 6." ) );
		} else if ( "16".equals( reqRaidLevel ) ) {
			out.append( userBean.getMessage( "Please select 4 or more drives for RAID 10." ) );
		} else if ( "80".equals( reqRaidLevel ) ) {
			out.append( userBean.getMessage( "Please select 6 or more drives for RAID 50." ) );
		} else if ( "10".equals( reqRaidLevel ) ) {
			out.append( userBean.getMessage( "Please select 1 drive for JBOD." ) );
		}
		out.append( "</td></tr>" );
		out.append( "<tr><td colspan=2>" );
		out.append( createLd( userBean, ctrl, reqDriveType, reqRaidLevel ) );
		out.append( "</td></tr>" );
		out.append( "</table>" );

		if ( reqPhysicalDrive.length() != 0 ) {
			out.append( "<script type='text/javascript'>" );
			// When a previous selection was posted back, for example when returning from step 3,
			// it is restored in the drive graphic.
			out.append( "objPdSet.selectExts( '" + escapeJs( reqPhysicalDrive ) + "');" );
			out.append( "</script>" );
		}

		out.append( "<hr/>" );
		out.append( "<center>" );
		// Prev saves the current drive selection first, so step 1 can carry it forward and this
		// step can restore it later.
		out.append( "<input class=input-p type='submit' value=\"" + userBean.getMessage( "<< Prev" ) + "\" onclick='JavaScript:document.forms[0].step.value=1; document.forms[0].physicalDrive.value=objPdSet.getExtList();'/>" );
		String btnDisplayName = null;
		if ( "10".equals( reqRaidLevel ) ) { // JBOD finishes at this step
			btnDisplayName = "Finish";
		} else {
			btnDisplayName = "Next >>";
		}
		out.append( "<input class=input-p type='button' value=\"" + userBean.getMessage( btnDisplayName ) + "\" onclick='check()'/>" );

		out.append( "<script type='text/javascript'>" );
		out.append( "function check() {" );
		out.append( "document.forms[0].physicalDrive.value = objPdSet.getExtList();" );
		out.append( "var iSelExt = objPdSet.getSelectedCount();" );
		// The usable size is derived from the smallest selected extent, in bytes. With 4 drives
		// whose smallest extent is 500 GB, the results are: RAID 0 gives 2000 GB, RAID 5 gives
		// 1500 GB, RAID 6 gives 1000 GB, and RAID 10 gives 1000 GB.
		out.append( "var lExtMinSize = objPdSet.getMinSizeInSelected();" );
		out.append( "var lLdMaxSize = 0;" );
		if ( "0".equals( reqRaidLevel ) ) {
			out.append( "if ( iSelExt < 1 ) { alert( \"" + userBean.getMessage( "New LD needs at least 1 drive." ) + "\" ); return; }" );
			out.append( "lLdMaxSize = lExtMinSize * iSelExt;" );
		} else if ( "1".equals( reqRaidLevel ) ) {
			out.append( "if ( iSelExt != 2 ) { alert( \"" + userBean.getMessage( "Please select 2 drives." ) + "\" ); return; }" );
			out.append( "lLdMaxSize = lExtMinSize;" );
		} else if ( "5".equals( reqRaidLevel ) ) {
			out.append( "if ( iSelExt < 3 ) { alert( \"" + userBean.getMessage( "New LD needs at least " ) + "3 " + userBean.getMessage( "drives." ) + "\" ); return; }" );
			out.append( "lLdMaxSize = lExtMinSize * ( iSelExt - 1 );" );
		} else if ( "96".equals( reqRaidLevel ) ) {
			out.append( "if ( iSelExt < 3 ) { alert( \"" + userBean.getMessage( "New LD needs at least " ) + "3 " + userBean.getMessage( "drive(s)." ) + "\" ); return; }" );
			out.append( "lLdMaxSize = lExtMinSize * ( iSelExt - 2 );" );
		} else if ( "16".equals( reqRaidLevel ) ) {
			out.append( "if ( iSelExt < 4 || ( ( iSelExt % 2 ) != 0 ) ) { alert( \"" + userBean.getMessage( "New LD needs to be an even number of drives and at least 4 drives." ) + "\" ); return; }" );
			out.append( "lLdMaxSize = lExtMinSize * ( iSelExt / 2 );" );
		} else if ( "80".equals( reqRaidLevel ) ) {
			out.append( "if ( iSelExt < 6 || ( ( iSelExt % 2 ) != 0 ) ) { alert( \"" + userBean.getMessage( "New LD needs to be an even number of drives and at least 6 drives." ) + "\" ); return; }" );
			// This formula runs in JavaScript, so the division is not truncated. With 6 drives, it
			// gives 2.5 times the smallest extent.
			out.append( "lLdMaxSize = lExtMinSize * ( ( iSelExt - 1 ) / 2 );" );
		} else if ( "10".equals( reqRaidLevel ) ) { // JBOD needs 1 drive
			// JBOD leaves lLdMaxSize at 0. A typed size above 0 therefore always triggers the "too
			// large" prompt and a switch to maximum capacity.
			out.append( "if ( iSelExt < 1 ) { alert( \"" + userBean.getMessage( "New LD needs at least 1 drive." ) + "\" ); return; }" );
		}
		out.append( "if ( !document.forms[0].chkMax.checked ) {" );
		out.append( "	if ( isNaN( document.forms[0].arraySize.value ) ) {" );
		out.append( "		alert( \"" + userBean.getMessage( "Logical Drive size must be a number." ) + "\" ); return;" );
		out.append( "	}" );
		out.append( "	if ( document.forms[0].arraySize.value < 0 ) {" );
		out.append( "		alert( \"" + userBean.getMessage( "Logical Drive size must be greater than zero." ) + "\" ); return;" );
		out.append( "	}" );
		// The typed value is in GB. It is multiplied by 10^9 (decimal units) before being compared
		// with the byte limit.
		out.append( "	if ( ( document.forms[0].arraySize.value * 1000000000 ) > lLdMaxSize ) {" );
		out.append( "		if ( !confirm( \"" + userBean.getMessage( "The input capacity is too large. Will automatically change to maximum capacity ?" ) + "\" ) ) {" );
		out.append( "			return;" );
		out.append( "		}" );
		out.append( "		document.forms[0].chkMax.checked = true;" );
		out.append( "		document.forms[0].arraySize.disabled = true;" );
		out.append( "		document.forms[0].arraySize.value = '0.0';" );
		out.append( "		document.forms[0].selectedExts.value = objPdSet.getSelectedCount();" );
		out.append( "	}" );
		out.append( "}" );
		// A disabled input is not submitted with the form. A size of 0 still travels as the hidden
		// arraySize in later steps.
		out.append( "document.forms[0].arraySize.value = ( ( document.forms[0].chkMax.checked == true ) || ( document.forms[0].arraySize.value == 0 ) ) ? '0' :document.forms[0].arraySize.value;" );
		if ( "10".equals( reqRaidLevel ) ) {
			// JBOD skips the naming and settings steps and posts straight to actLdWizard.jsp.
			out.append( "document.forms[0].action='actLdWizard.jsp';" );
		} else {
			out.append( "document.forms[0].step.value=3;" );
		}

		out.append( "document.forms[0].submit();" );
		out.append( "}" );
		out.append( "</script>" );
		out.append( "</center>" );
		out.append( "</td>" );
		out.append( "</tr>" );
		out.append( "</table>" );
		out.append( "</td>" );
		out.append( "</tr>" );
		out.append( "</table>" );
		out.append( "</div>" );
		out.append( "</div></form>" );
		out.append( "</td>" );
		out.append( "</tr>" );
		out.append( "</table>" );
		out.append( "<script type='text/javascript'>" );
		out.append( "var arraySize = document.getElementsByName( 'arraySize' )[0];" );
		out.append( "var chkMax    = document.getElementsByName( 'chkMax' )[0];" );
		out.append( "function chkMaxCapacity() {" );
		out.append( "if ( chkMax.checked == true ) {" );
		out.append( "arraySize.disabled = true;" );
		out.append( "arraySize.value = '0.0';" );
		out.append( "} else {" );
		out.append( "arraySize.disabled =  false;" );
		out.append( "}" );
		out.append( "}" );
		out.append( "</script>" );
		out.append( "</td>" );
		out.append( "</tr>" );
		return out;
	}

	public static StringBuffer drawCreateArray3( UserBean userBean, Controller ctrl, String reqObject, int reqTab, PMParameter req ) {
		String reqRaidLevel = req.getString( "raidLevel", "" );
		String reqDriveType = req.getString( "driveType", "" );
		double reqArraySize = req.getDouble( "arraySize", 0 );
		String reqArrayName = req.getString( "arrayName", "" );
		String reqPhysicalDrive = req.getString( "physicalDrive", "" );
		// The selection count from step 2 is passed on unchanged, with 3 as the default when it is
		// missing.
		int reqSelectedExts = req.getInt( "selectedExts", 3 );

		StringBuffer out = new StringBuffer();
		out.append( "<tr width=100% >" );
		out.append( "<td bgcolor=#ADBEDA>" );
		out.append( "<form method='post' action='objMod.jsp?object=" + escapeHtml( reqObject ) + "&tab=" + reqTab + "'>" );
		out.append( "<input type='hidden' name='step' value=''>" );
		out.append( "<input type='hidden' name='raidLevel' value='" + escapeHtml( reqRaidLevel ) + "'>" );
		out.append( "<input type='hidden' name='driveType' value='" + escapeHtml( reqDriveType ) + "'>" );
		out.append( "<input type='hidden' name='arraySize' value='" + reqArraySize + "'>" );
		out.append( "<input type='hidden' name='physicalDrive' value='" + escapeHtml( reqPhysicalDrive ) + "'>" );
		out.append( "<input type='hidden' name='selectedExts' value='" + reqSelectedExts + "'>" );
		out.append( "<div id='step3'>" );
		out.append( "<table width='100%' cellpadding=20 cellspacing=1 border=0 bgcolor=#ADBEDA>" );
		out.append( "<tr>" );
		out.append( "<td width='30%' valign='top' bgcolor=#D8E0EF>" );
		out.append( "<table cellpadding=0 cellspacing=3 border=0 bgcolor=#D8E0EF>" );
		out.append( "<tr><td></td><td class=text4>" + userBean.getMessage( "Step 1. Select RAID Level" ) + "</td></tr>" );
		out.append( "<tr><td></td><td class=text4>" + userBean.getMessage( "Step 2. Select Drive Group" ) + "</td></tr>" );
		out.append( "<tr><td></td><td class=text4>" + userBean.getMessage( "Step 3. Select Drives" ) + "</td></tr>" );
		out.append( "<tr><td><font size='1'>&gt;&gt;</font></td><td bgcolor='yellow' class=text3>" + userBean.getMessage( "Step 4. Assign a Name" ) + "</td></tr>" );
		out.append( "<tr><td></td><td class=text4>" + userBean.getMessage( "Step 5. Final Settings" ) + "</td></tr>" );
		out.append( "</table>" );
		out.append( "</td>" );
		out.append( "<td valign='top' bgcolor=#ADBEDA>" );
		out.append( "<table width='100%' cellpadding=10 cellspacing=1 border=1>" );
		out.append( "<tr bgcolor=#D8E0EF>" );
		out.append( "<td class=text4>" );
		out.append( "<h3>" + userBean.getMessage( "Assign a Name" ) + "</h3>" );
		out.append( userBean.getMessage( "Assign a name to the logical drive." ) );
		out.append( "<hr/>" );
		ArraySet daSet = ctrl.getArraySet();
		Hashtable allLd = daSet.getAllLogicalDrive();

		// find the first unused "Logical Drive N" name
		boolean isFound;
		int ldId = 1;
		while ( true ) {
			isFound = true;
			Enumeration ldsEles = allLd.elements();
			LogicalDrive ld;
			String ldName;
			while ( ldsEles.hasMoreElements() ) {
				ld = (LogicalDrive) ldsEles.nextElement();
				ldName = ld.getDeviceID();
				if ( ( "Logical Drive " + ldId ).equals( ldName ) ) {
					isFound = false;
					break;
				}
			}

			if ( isFound ) {
				break;
			}
			ldId++;
		}

		out.append( "<table width=100%>" );
		out.append( "<tr><td class=text4>" + userBean.getMessage( "Assigned Name" ) + "</td>" );
		out.append( "<td class='text5'><input type='text' name='arrayName' class='text5' maxlength='32' value=\"" );
		if ( reqArrayName.length() == 0 ) {
			if ( "10".equals( reqRaidLevel ) ) {
				// For JBOD the field gets fixed text. The appended `" disable="true` ends the
				// value attribute and adds an attribute named disable.
				out.append( userBean.getMessage( "JBOD is No Assigned Name" ) + "\" disable=\"true" );
			} else {
				out.append( "Logical Drive " + ldId );
			}
		} else {
			out.append( escapeHtml( reqArrayName ) );
		}
		out.append( "\"/><br/>" + userBean.getMessage( "(1-32 character(s))" ) + "</td></tr>" );

		/* javascript, check array name */
		out.append( "<script language=JavaScript>" );
		out.append( "function checkArrayName() {" );
		// Only an empty name is rejected here. The 32-character limit comes from maxlength on the
		// input.
		out.append( "if ( document.forms[0].arrayName.value == '' ) {" );
		out.append( "alert('" + userBean.getMessage( "Assigned Name cannot be null." ) + "');" );
		out.append( "return;" );
		out.append( "}" );
		out.append( "document.forms[0].selectedExts.value = " + reqSelectedExts + ";" );
		out.append( "document.forms[0].step.value=4;" );
		out.append( "document.forms[0].submit();" );
		out.append( "}" );
		out.append( "</script>" );

		out.append( "</table>" );
		out.append( "<hr/>" );
		out.append( "<center>" );
		out.append( "<input class=input-p type='submit' value=\"" + userBean.getMessage( "<< Prev" ) + "\" onclick='JavaScript:document.forms[0].step.value=2;'/>" );
		out.append( "<input class=input-p type='button' value=\"" + userBean.getMessage( "Next >>" ) + "\" onclick='checkArrayName();'/>" );
		out.append( "</center>" );
		out.append( "</td>" );
		out.append( "</tr>" );
		out.append( "</table>" );
		out.append( "</td>" );
		out.append( "</tr>" );
		out.append( "</table>" );
		out.append( "</div>" );
		out.append( "</td>" );
		out.append( "</tr>" );
		out.append( "</table>" );
		out.append( "</td>" );
		out.append( "</tr>" );
		return out;
	}

	public static StringBuffer drawCreateArray4( UserBean userBean, Element currentTab, Controller ctrl, String reqObject, int reqTab, String rights, PMParameter req ) {
		String reqRaidLevel = req.getString( "raidLevel", "" );
		String reqDriveType = req.getString( "driveType", "" );
		double reqArraySize = req.getDouble( "arraySize", 0 );
		String reqArrayName = req.getString( "arrayName", "" );
		String reqPhysicalDrive = req.getString( "physicalDrive", "" );
		// Reads the selectedExts parameter, but the result is not stored.
		req.getInt( "selectedExts", 3 );
		// Counts the ";"-separated entries in physicalDrive. An empty string still counts as 1.
		int iPdsSize = reqPhysicalDrive.split( ";" ).length;
		int maxParityNumber = 3;

		StringBuffer out = new StringBuffer();
		out.append( "<tr width=100% >" );
		out.append( "<td bgcolor=#ADBEDA>" );
		out.append( "<form method='post' action='objMod.jsp?object=" + escapeHtml( reqObject ) + "&tab=" + reqTab + "'>" );
		out.append( "<input type='hidden' name='object' value='" + escapeHtml( reqObject ) + "'>" );
		out.append( "<input type='hidden' name='tab' value='" + reqTab + "'>" );
		out.append( "<input type='hidden' name='rights' value='" + escapeHtml( rights ) + "'>" );
		out.append( "<input type='hidden' name='step' value=''>" );
		out.append( "<input type='hidden' name='raidLevel' value='" + escapeHtml( reqRaidLevel ) + "'>" );
		out.append( "<input type='hidden' name='driveType' value='" + escapeHtml( reqDriveType ) + "'>" );
		out.append( "<input type='hidden' name='arraySize' value='" + reqArraySize + "'>" );
		out.append( "<input type='hidden' name='arrayName' value='" + escapeHtml( reqArrayName ) + "'>" );
		out.append( "<input type='hidden' name='physicalDrive' value='" + escapeHtml( reqPhysicalDrive ) + "'>" );
		out.append( "<input type=hidden name='act' value='logicalDriveCreateByExtent'>" );
		out.append( "<div id='step4'>" );
		out.append( "<table width='100%' cellpadding=20 cellspacing=1 border=0 bgcolor=#ADBEDA>" );
		out.append( "<tr>" );
		out.append( "<td width='30%' valign='top' bgcolor=#D8E0EF>" );
		out.append( "<table cellpadding=0 cellspacing=3 border=0 bgcolor=#D8E0EF>" );
		out.append( "<tr><td></td><td class=text4>" + userBean.getMessage( "Step 1. Select RAID Level" ) + "</td></tr>" );
		out.append( "<tr><td></td><td class=text4>" + userBean.getMessage( "Step 2. Select Drive Group" ) + "</td></tr>" );
		out.append( "<tr><td></td><td class=text4>" + userBean.getMessage( "Step 3. Select Drives" ) + "</td></tr>" );
		out.append( "<tr><td></td><td class=text4>" + userBean.getMessage( "Step 4. Assign a Name" ) + "</td></tr>" );
		out.append( "<tr><td><font size='1'>&gt;&gt;</font></td><td bgcolor='yellow' class=text3>" + userBean.getMessage( "Step 5. Final Settings" ) + "</td></tr>" );
		out.append( "</table>" );
		out.append( "</td>" );
		out.append( "<td valign='top' bgcolor=#ADBEDA>" );
		out.append( "<table width='100%' cellpadding=10 cellspacing=1 border=1>" );
		out.append( "<tr bgcolor=#D8E0EF>" );
		out.append( "<td class=text4>" );
		out.append( "<h3>" + userBean.getMessage( "Final Settings" ) + "</h3>" );
		out.append( userBean.getMessage( "Confirm your choices. Make any changes here." ) );
		out.append( "<hr/>" );

		out.append( "<table width=100%>" );
		out.append( "<tr><td class=text4>" + userBean.getMessage( "Name" ) + "</td>" );
		out.append( "<td class=text5>" + escapeHtml( reqArrayName ) + "</td></tr>" );

		out.append( "<tr><td class=text4>" + userBean.getMessage( "RAID Level" ) + "</td>" );
		out.append( "<td class=text5>" );
		if ( "0".equals( reqRaidLevel ) ) {
			out.append( "RAID 0" );
		} else if ( "1".equals( reqRaidLevel ) ) {
			out.append( "RAID 1" );
		} else if ( "5".equals( reqRaidLevel ) ) {
			out.append( "RAID 5" );
		} else if ( "96".equals( reqRaidLevel ) ) {
			out.append( "RAID 6" );
		} else if ( "16".equals( reqRaidLevel ) ) {
			out.append( "RAID 10" );
		} else if ( "80".equals( reqRaidLevel ) ) {
			out.append( "RAID 50" );
		} else if ( "10".equals( reqRaidLevel ) ) {
			out.append( "JBOD" );
		}
		out.append( "</td></tr>" );

		out.append( "<tr><td class=text4>" + userBean.getMessage( "Logical Drive Size" ) + "</td>" );
		// An arraySize of 0 stands for maximum capacity, so it is shown in words rather than as 0
		// GB.
		out.append( "<td class=text5>" + ( reqArraySize == 0 ? userBean.getMessage( "Maximum Capacity" ) : reqArraySize + " GB" ) + "</td></tr>" );

		// The extra settings come from the tab's attributeSet configuration. Each attribute
		// becomes a select list built from its item children, with defaultValue preselected.
		List elmAttrs = currentTab.getChild( "attributeSet" ).getChildren( "attribute" );
		for ( int attrCnt = 0; attrCnt < elmAttrs.size(); attrCnt++ ) {
			Element attr = (Element) elmAttrs.get( attrCnt );
			String name = attr.getAttributeValue( "name" );
			String displayName = attr.getAttributeValue( "displayName" );
			String defaultValue = attr.getAttributeValue( "defaultValue" );
			boolean bRaid0Init = false;
			String disabled = "";

			// RAID 0 leaves out init method value "4"
			if ( "0".equals( reqRaidLevel ) && "initMethod".equals( name ) ) {
				bRaid0Init = true;
			} else if ( "1".equals( reqRaidLevel ) && "stripeBlockSize".equals( name ) ) {
				disabled = " disabled='true'";
			} else if ( "10".equals( reqRaidLevel ) ) {
				disabled = " disabled='true'";
			}

			// parityCount appears only for RAID 6, and subArrayCount only for RAID 50, both fixed
			// at 2. For other levels these attributes produce no row.
			if ( "parityCount".equals( name ) ) {
				if ( "96".equals( reqRaidLevel ) ) {
					out.append( "<tr><td class=text4>" + userBean.getMessage( displayName ) + "</td>" );
					out.append( "<td><select class=selectField name='" + name + "'" + disabled + ">" );
					out.append( "<option value='2' selected>2</option>" );
					out.append( "</select></td></tr>" );
				}
			} else if ( "subArrayCount".equals( name ) ) {
				if ( "80".equals( reqRaidLevel ) ) {
					out.append( "<tr><td class=text4>" + userBean.getMessage( displayName ) + "</td>" );
					out.append( "<td><select class=selectField name='" + name + "'" + disabled + ">" );
					out.append( "<option value='2' selected>2</option>" );
					out.append( "</select></td></tr>" );
				}
			} else if ( "gigabyteBoundary".equals( name ) && reqArraySize != 0 ) {
				out.append( "<tr><td class=text4>" + userBean.getMessage( displayName ) + "</td>" );
				out.append( "<td><select class=selectField name='" + name + "' disabled='true'>" );
				out.append( "<option value='0' selected>None</option>" );
				out.append( "</select></td></tr>" );
			} else {
				out.append( "<tr><td class=text4>" + userBean.getMessage( displayName ) + "</td>" );
				out.append( "<td><select class=selectField name='" + name + "'" + disabled + ">" );

				List allItems = attr.getChildren( "item" );
				for ( int itemCnt = 0; itemCnt < allItems.size(); itemCnt++ ) {
					Element item = (Element) allItems.get( itemCnt );
					String value = item.getAttributeValue( "value" );
					String disName = item.getAttributeValue( "displayName" );

					if ( bRaid0Init && "4".equals( value ) ) {
						continue;
					} else {
						// value is compared through equals on the item's value, so every item
						// needs a value attribute or this line throws.
						if ( value.equals( defaultValue ) ) {
							out.append( "<option value='" + value + "' selected>" + userBean.getMessage( disName ) + "</option>" );
						} else {
							out.append( "<option value='" + value + "'>" + userBean.getMessage( disName ) + "</option>" );
						}
					}
				}

				out.append( "</select></td></tr>" );
			}
		}

		out.append( "</table>" );

		out.append( "<hr/>" );
		out.append( "<center>" );
		out.append( "<input class=input-p type='submit' value=\"" + userBean.getMessage( "<< Prev" ) + "\" onclick='JavaScript:document.forms[0].step.value=3;'/>" );
		out.append( "<input class=input-p type='button' value=\"" + userBean.getMessage( "Finish" ) + "\" onclick='JavaScript:document.forms[0].action=\"actLdWizard.jsp\";document.forms[0].submit();'/>" );
		out.append( "</center>" );

		out.append( "</td>" );
		out.append( "</tr>" );
		out.append( "</table>" );
		out.append( "</td>" );
		out.append( "</tr>" );
		out.append( "</table>" );
		out.append( "</div></form>" );
		out.append( "</td>" );
		out.append( "</tr>" );
		out.append( "</table>" );
		out.append( "</td>" );
		out.append( "</tr>" );
		return out;
	}

	/**
	 * Emits the script that builds the drive graphic: one PDGraphic per drive and one ExtGraphic
	 * per extent. The page must already define PDSetGraphic, PDGraphic and ExtGraphic.
	 */
	private static StringBuffer createLd( UserBean userBean, Controller ctrl, String reqDriveType, String reqRaidLevel ) {
		StringBuffer out = new StringBuffer();
		out.append( "<script type='text/javascript'>" );

		int maxExtSize = ctrl.getMaxExtentPerDisk();
		// The ext_onSelectOrNot handler is generated only when a disk can hold more than one
		// extent.
		if ( maxExtSize > 1 ) {
			out.append( "function ext_onSelectOrNot() {" );
			out.append( "if ( objPdSet.onlyUseMaxSize() ) {" );
			out.append( "document.forms[0].chkMax.checked = true;" );
			out.append( "document.forms[0].chkMax.disabled = true;" );
			out.append( "document.forms[0].arraySize.disabled = true;" );
			out.append( "} else {" );
			if ( !"10".equals( reqRaidLevel ) ) { // JBOD keeps the maximum
				// capacity checkbox disabled
				out.append( "document.forms[0].chkMax.disabled = false;" );
				out.append( "document.forms[0].arraySize.disabled = document.forms[0].chkMax.checked;" );
			}
			out.append( "}" );
			out.append( "}" );
		}

		out.append( "var objPdSet = new PDSetGraphic();" );

		/* Drives to draw */
		List pdList = null;
		String operated = "true";
		// 255 lists free drives, and 256 lists drives with free extents. Any other value is looked
		// up as a logical drive ID, and its drives are drawn with operated=false.
		if ( "255".equals( reqDriveType ) ) { // free drives
			pdList = ctrl.getAdvPDsInFree();
		} else if ( "256".equals( reqDriveType ) ) {
			pdList = ctrl.getFreeExtPd();
		} else { // existing logical drive
			LogicalDrive ld = (LogicalDrive) ctrl.getArraySet().getAllLogicalDrive().get( reqDriveType );

			/* logical drive not found, draw nothing */
			if ( ld == null ) {
				out.append( "</script>" );
				return out;
			}

			pdList = ld.getAllPdInLd();
			operated = "false";
		}
		for ( int pdIdx = 0; pdIdx < pdList.size(); pdIdx++ ) {
			Hashtable pdHt = (Hashtable) pdList.get( pdIdx );
			String pdID = (String) pdHt.get( "pdID" );
			String pdPortNo = (String) pdHt.get( "pdPortNo" );
			Long pdCapacity = (Long) pdHt.get( "capacity" );
			List extList = (List) pdHt.get( "extent" );

			// pdID and extID become part of JavaScript variable names, and pdPortNo is written as
			// a bare expression. All three must be identifier-safe or numeric.
			out.append( "var obj_pd_" + pdID + " = new PDGraphic( 'pd_" + pdID + "', " + pdCapacity.toString() + ", " + pdPortNo + " );" );
			out.append( "objPdSet.addPD( obj_pd_" + pdID + " );" );
			for ( int extIdx = 0; extIdx < extList.size(); extIdx++ ) {
				Hashtable extHt = (Hashtable) extList.get( extIdx );
				String extID = (String) extHt.get( "extID" );
				String arrayID = (String) extHt.get( "arrayID" );
				String extTitle = (String) extHt.get( "extTitle" );
				String extText = (String) extHt.get( "extText" );
				String extColor = (String) extHt.get( "extColor" );
				Long extCapacity = (Long) extHt.get( "capacity" );

				out.append( "var obj_ext_" + pdID + "_" + extID + " = new ExtGraphic( 'ext_" + pdID + "_" + extID + "','" + arrayID + "'," );
				// The extent capacity is passed twice, as the constructor's two capacity
				// arguments.
				out.append( extCapacity.toString() + ", " + extCapacity.toString() + ", '" + extColor + "', '" + extText + "'," );
				out.append( " '" + extTitle + "', " + operated + " );" );
				out.append( "obj_pd_" + pdID + ".addEXT( obj_ext_" + pdID + "_" + extID + " );" );
			}
		}

		out.append( "objPdSet.drawInBeSelected();" );
		// For an existing logical drive, all of its drives are preselected. If selectAllPDs
		// reports false, maximum capacity is forced and locked.
		if ( "false".equals( operated ) ) {
			out.append( "var isLast = objPdSet.selectAllPDs();" );
			out.append( "if ( !isLast ) {" );
			out.append( "document.forms[0].chkMax.checked = true;" );
			out.append( "document.forms[0].chkMax.disabled = true;" );
			out.append( "document.forms[0].arraySize.disabled = true;" );
			out.append( "}" );
		}
		out.append( "</script>" );
		return out;
	}

	/**
	 * Escapes text for HTML element content or a quoted attribute value, in either quote style. A
	 * null input returns null.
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

	private static String escapeJs( String s ) {
		if ( s == null ) {
			return null;
		}
		StringBuffer sb = new StringBuffer( s.length() );
		for ( int i = 0; i < s.length(); i++ ) {
			char c = s.charAt( i );
			if ( c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&' || c < 0x20 || c == '\u2028' || c == '\u2029' ) {
				String hex = Integer.toHexString( c );
				sb.append( "\\u" );
				for ( int p = hex.length(); p < 4; p++ ) {
					sb.append( '0' );
				}
				sb.append( hex );
			} else {
				sb.append( c );
			}
		}
		return sb.toString();
	}

	private void jbInit() throws Exception {
	}
}
