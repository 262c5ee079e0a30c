/*
 * Renders a five-step wizard for creating a logical drive as HTML table rows with embedded
 * JavaScript, returning each page in a StringBuffer for the caller to write out. drawCreateArray
 * reads the step parameter and hands off to drawCreateArray0 through drawCreateArray4, which in
 * turn choose a RAID level, a drive group, the drives or extents, a name, and the final
 * attributes. The class keeps no state of its own. Each step writes the choices made so far into
 * hidden form fields and posts back to objMod.jsp, and its Prev and Next buttons set the step
 * field before the form is submitted. The Controller supplies drive counts, supported levels and
 * the logical drive set, while createLd emits the script that builds the client-side drive graphic
 * for step 2. Request strings placed into markup or script pass through escapeHtml or escapeJs.
 */
package com.alderia.raid.ui;

import com.alderia.raid.ArraySet;
import com.alderia.raid.Controller;
import com.alderia.raid.Extend;
import com.alderia.raid.LogicalDrive;
import com.alderia.raid.PhysicalDrive;
import com.alderia.raid.util.RAIDLevel;
import com.alderia.raid.util.ShastaRAIDLevel;
import com.alderia.raid.util.Soft2PortRAIDLevel;
import com.alderia.raid.util.SoftRAIDLevel;
import com.alderia.raid.util.T3RAIDLevel;
import com.alderia.servlet.PMParameter;
import com.alderia.shasta.javabean.UserBean;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.jdom.Element;

/**
 * Every rendering method is static and receives the user bean, controller and request as
 * arguments, so one instance is never needed to draw a page.
 */
public class LdWizard
{

    /** Construct */
    public LdWizard()
    {
        // Any exception thrown by jbInit is caught here and only printed, so constructing the
        // class never fails with a checked exception.
        try
        {
        	jbInit();
        } 
        catch ( Exception ex )
        {
            ex.printStackTrace();
        }
    }

    /**
     * Picks the page from the "step" request parameter, which defaults to 0. Any value outside 0
     * to 4 also renders step 0, so step=7 shows the RAID level page. Only step 4 uses currentTab,
     * and only steps 2 and 4 use rights.
     */
    public static  StringBuffer drawCreateArray( UserBean userBean, Element currentTab, Controller ctrl, String reqObject, int reqTab, String rights, PMParameter req ) 
    {
    	int reqStep = req.getInt( "step", 0 );
    
    	switch( reqStep ) 
    	{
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
    	    default:
    	    	return drawCreateArray0( userBean, ctrl, reqObject, reqTab, req );
    	}
    }
    
    public static  StringBuffer drawCreateArray0(UserBean userBean, Controller ctrl, String reqObject, int reqTab, PMParameter req )
    {
        String  reqRaidLevel   = req.getString( "raidLevel"    , "" );
        String  reqDriveType   = req.getString( "driveType"    , "" );
        // The default of 0 matters later: step 4 shows an array size of 0 as "Maximum Capacity",
        // and step 2 ticks the maximum-capacity box when it receives 0.
        double  reqArraySize   = req.getDouble( "arraySize"    , 0  );
        String  reqArrayName   = req.getString( "arrayName"    , "" );
        String  reqPhysicalDrive = req.getString( "physicalDrive", "" );
    
        StringBuffer out = new StringBuffer();    
      
        boolean  hasRaid0 = false;
        boolean  hasRaid1 = false;
        boolean  hasRaid5 = false;
        boolean  hasRaid50 = false;
        boolean  hasRaid6 = false;
        boolean  hasRaid10 = false;
        boolean  hasJBOD = false;
        
        
        // max number of assponly PDs in a LD
        int iMaxNumOfAdvPds = ctrl.getMaxNumOfAdvPDs();        
        
        // When getMaxNumOfAdvPDs reports zero or fewer drives, the page shows a message and then
        // emits a script that sends the browser back to tab 0 of the same object, so no wizard
        // form is drawn.
        if ( iMaxNumOfAdvPds <= 0 )
        {
            out.append( "<tr width=100%><td bgcolor=#FFFFFF class=text5>" );
            out.append( userBean.getMessage("No drive available.") );
            out.append( "</tr></td>" );
            out.append( "<script type='text/javascript'>" );
            // reqObject goes inside a single-quoted JavaScript string, so it is passed through
            // escapeJs rather than escapeHtml.
            out.append( "location.href='objMod.jsp?object=" + escapeJs( reqObject ) + "&tab=0';" );
            out.append( "</script>" );

            return out;
        }
        // number of assponly PDs in free
        int iNumOfAdvPDsInFree = ctrl.getNumOfAdvPDsInFree();
        // max number of assponly PDs in all LDs
        int iMaxNumOfAdvPDsInAllLDs =  ctrl.getMaxNumOfAdvPDsInAllLDs();	
        
        out.append( "<tr width=100% >" );
       
        out.append( "<td bgcolor=#ADBEDA>" );
    
        // The hidden step field is left blank here; the Next button fills it in before submission,
        // so the post returns to objMod.jsp and reaches drawCreateArray with step 1.
        out.append( "<form name='createLdSetp0' method='post' action='objMod.jsp?object=" + escapeHtml( reqObject ) + "&tab=" + reqTab + "'>" );
        out.append( "<input type='hidden' name='step' value=''>" );
        // The level selected on the previous pass is stored as lastRaidLevel, while the radio
        // buttons below submit the new one as raidLevel. drawCreateArray1 compares the two to
        // decide whether the previous drive group still applies.
        out.append( "<input type='hidden' name='lastRaidLevel' value='" + escapeHtml( reqRaidLevel ) + "'>" );
        out.append( "<input type='hidden' name='driveType' value='" + escapeHtml( reqDriveType ) + "'>" );
        out.append( "<input type='hidden' name='arraySize' value='" + reqArraySize + "'>" );
        out.append( "<input type='hidden' name='arrayName' value='" + escapeHtml( reqArrayName ) + "'>" );
        out.append( "<input type='hidden' name='physicalDrive' value='" + escapeHtml( reqPhysicalDrive ) + "'>" );
    
    
        out.append( "<div id='step0'>" );
        out.append( "<table width='100%' cellpadding=20 cellspacing=1 border=0 bgcolor=#ADBEDA>" );
        out.append( "<tr>" );
        out.append( "<td width='30%' valign='top' bgcolor=#D8E0EF>" );
        out.append(   "<table cellpadding=0 cellspacing=3 border=0 bgcolor=#D8E0EF>" );        
        out.append(     "<tr><td><font size='1'>&gt;&gt;</font></td><td bgcolor='yellow' class=text3>" + userBean.getMessage("Step 1. Select RAID Level") + "</td></tr>" );
        out.append(     "<tr><td></td><td class=text4>" + userBean.getMessage("Step 2. Select Drive Group") + "</td></tr>" );
        out.append(     "<tr><td></td><td class=text4>" + userBean.getMessage("Step 3. Select Drives") + "</td></tr>" );
        out.append(     "<tr><td></td><td class=text4>" + userBean.getMessage("Step 4. Assign a Name") + "</td></tr>" );
        out.append(     "<tr><td></td><td class=text4>" + userBean.getMessage("Step 5. Final Settings") + "</td></tr>" );
        out.append(   "</table>" );
        out.append( "</td>" );
    
    
        out.append( "<td valign='top' bgcolor=#ADBEDA>" );
        out.append(   "<table width='100%' cellpadding=10 cellspacing=1 border=1>" );
        out.append(     "<tr bgcolor=#D8E0EF>" );
        out.append(       "<td class=text4>" );
        out.append( "<h3>" + userBean.getMessage("Select RAID Level") + "</h3>" );
        
        out.append(userBean.getMessage("Redundant Array of Independent Disks (RAID) combines multiple physical drives to form one logical drive.") );
        
        out.append( "<hr/>" );
    
        out.append( "<table width=100%>" );
        // The level codes follow the radio values written below: 0 is RAID 0, 1 is RAID 1, 5 is
        // RAID 5, 6 is RAID 6, 16 is RAID 10, 80 is RAID 50 and 10 is JBOD. The same strings
        // identify the level in every later step.
        RAIDLevel  objRaidLevel = ctrl.getRAIDLevel();
        hasRaid0    = objRaidLevel.supportedRAIDLevel( 0 );
        hasRaid1    = objRaidLevel.supportedRAIDLevel( 1 );
        hasRaid10    = objRaidLevel.supportedRAIDLevel( 16 );
        hasRaid5    = objRaidLevel.supportedRAIDLevel( 5 );
        hasRaid6    = objRaidLevel.supportedRAIDLevel( 6 );
        hasRaid50    = objRaidLevel.supportedRAIDLevel( 80 );
        hasJBOD    = objRaidLevel.supportedRAIDLevel( 10 );
        
        // Once any block below pre-checks its radio, bChecked stays true and every later block
        // skips its default. This means no more than one level starts out selected.
        boolean bChecked = false;
    
        // RAID 0
        if ( hasRaid0 )
        {
            String checked = "";
    
            // RAID 0 is pre-checked when the previous request named level "0". On a first visit
            // with no level given, it is pre-checked only if the controller reports exactly one
            // available drive.
            if ( reqRaidLevel.length() != 0 )
            {
                if ( "0".equals( reqRaidLevel ) )
                {
                    checked = " checked='true'";
                    bChecked = true;
                }
            } 
            else if ( iMaxNumOfAdvPds == 1 )
            {   
                checked = " checked='true'";
                bChecked = true;                            
            }    
            out.append( "<tr><td class=text4><input type='radio' name='raidLevel' value='0' class=text5" );
            out.append( checked + "><b>RAID 0</b> - " );
            out.append(userBean.getMessage("Data striped across one or more drives for increased performance but no data protection"));
            out.append("</td></tr>" );
        }
    
        // RAID 1
        if ( hasRaid1 && ( iNumOfAdvPDsInFree >= 2 || iMaxNumOfAdvPDsInAllLDs == 2 ) )
        {
            // This block only runs when RAID 1 is supported and either at least two drives are
            // free or getMaxNumOfAdvPDsInAllLDs returns exactly 2.
            String checked = "";
    
            if ( !bChecked )
            {
            	// When RAID 5 is also offered, RAID 1 becomes the default only if the previous
            	// request chose "1" or, on a first visit, exactly two drives are available.
            	// Otherwise RAID 5 is left to take the default.
            	if ( hasRaid5 )
            	{
                    if ( reqRaidLevel.length() != 0 )
                    {
                        if ( "1".equals( reqRaidLevel ) )
                        {
                            checked = " checked='true'";
                            bChecked = true;
                        }
                    }
                    else if ( iMaxNumOfAdvPds == 2 )
                    {
                        checked = " checked='true'";
                        bChecked = true;
                    }
            	}
            	else 
            	{
            	    // Without RAID 5, RAID 1 is checked unless an earlier request named some other
            	    // level. For example, a return with raidLevel "0" clears the check, while a
            	    // first visit keeps it.
            	    checked = " checked='true'";
                    bChecked = true;
                    
                    if ( reqRaidLevel.length() != 0 && !"1".equals( reqRaidLevel ) )
                    {
                    	checked = "";
                    	bChecked = false;
                    }
            	}
            }                        
            out.append( "<tr><td class=text4><input type='radio' name='raidLevel' value='1' class=text5" );
            out.append( checked + "><b>RAID 1</b> - " );
            out.append(userBean.getMessage("Mirrored pairs of drives for data protection with increased read performance"));
            out.append("</td></tr>" );
        }
    
        // RAID 5
        if ( hasRaid5 && ( iNumOfAdvPDsInFree >= 3 || iMaxNumOfAdvPDsInAllLDs >= 3 ) )
        {
            // This block needs RAID 5 support plus three free drives, or a value of at least 3
            // from getMaxNumOfAdvPDsInAllLDs. If nothing is checked yet, RAID 5 takes the default
            // unless the previous request named a different level. For example, a first visit with
            // four free drives and levels 0, 1 and 5 supported checks RAID 5 here.
            String checked = "";
    
            if ( !bChecked )
            {
                checked = " checked='true'";
                bChecked = true;

                if ( reqRaidLevel.length() != 0 && !"5".equals( reqRaidLevel ) )
                {
                	checked = "";
                	bChecked = false;
                }                            
            }                        
            out.append( "<tr><td class=text4><input type='radio' name='raidLevel' value='5' class=text5" );
            out.append( checked + "><b>RAID 5</b> - " );
            out.append(userBean.getMessage("Striped parity on 3 or more drives, ultimate data protection, capacity and performance balance"));
            out.append("</td></tr>" );
        }
    
        // RAID 6
        if ( hasRaid6 && ( iNumOfAdvPDsInFree >= 3 || iMaxNumOfAdvPDsInAllLDs >= 3 ) )
        {
            // RAID 6 uses the same drive-count condition as RAID 5, but it is never a default. It
            // is only pre-checked when the previous request chose "6".
            String checked = "";
    
            if ( !bChecked )
            {
                if ( reqRaidLevel.length() != 0 && "6".equals( reqRaidLevel ) )
                {
                    checked = " checked='true'";
                    bChecked = true;
                }                            
            }                        
            out.append( "<tr><td class=text4><input type='radio' name='raidLevel' value='6' class=text5" );
            out.append( checked + "><b>RAID 6</b> - " );
            out.append(userBean.getMessage("Multiple parity striped on 3 or more drives, ultimate data protection with good capacity and performance"));
            out.append("</td></tr>" );
        }
    
        // RAID 10
        if ( hasRaid10 && ( iNumOfAdvPDsInFree >= 4 || ( iMaxNumOfAdvPDsInAllLDs >= 4 && ( iMaxNumOfAdvPDsInAllLDs % 2 ) == 0 ) ) )
        {
            // For RAID 10 (code 16), either four free drives are needed, or
            // getMaxNumOfAdvPDsInAllLDs must be at least 4 and even. For example, 5 free drives
            // qualify, but a value of 5 from an existing drive alone does not.
            String checked = "";
    
            if ( !bChecked )
            {
                if ( reqRaidLevel.length() != 0 && "16".equals( reqRaidLevel ) )
                {
                    checked = " checked='true'";
                    bChecked = true;
                }                            
            }                        			
            out.append( "<tr><td class=text4><input type='radio' name='raidLevel' value='16' class=text5" );
            out.append( checked + "><b>RAID 10</b> - " );
            out.append(userBean.getMessage("Data mirrored then striped across 4 or more drives, for double drive failure protection"));
            out.append("</td></tr>" );
        }
    
        // RAID 50
        if ( hasRaid50 && ( iNumOfAdvPDsInFree >= 6 || ( iMaxNumOfAdvPDsInAllLDs >= 6 && ( iMaxNumOfAdvPDsInAllLDs % 2 ) == 0 ) ) )
        {
            // RAID 50 (code 80) follows the same rule with a threshold of 6, so for example 6 or 8
            // qualify through existing drives, while 7 qualifies only through 7 free drives.
            String checked = "";
    
            if ( !bChecked )
            {
                if ( reqRaidLevel.length() != 0 && "80".equals( reqRaidLevel ) )
                {
                    checked = " checked='true'";
                    bChecked = true;
                }                            
            }                        			
            out.append( "<tr><td class=text4><input type='radio' name='raidLevel' value='80' class=text5" );
            out.append( checked + "><b>RAID 50</b> - " );
            out.append(userBean.getMessage("RAID 5 arrays striped over 6 or more drive, for double drive failure protection"));
            out.append("</td></tr>" );
        }

        // JBOD
        if ( hasJBOD && iNumOfAdvPDsInFree >= 1 )
        {
            // JBOD is offered only when at least one drive is free, since, unlike the other
            // levels, it has no condition based on drives inside existing logical drives.
            String checked = "";
    
            if ( !bChecked )
            {
                if ( reqRaidLevel.length() != 0 && "10".equals( reqRaidLevel ) )
                {
                    checked = " checked='true'";
                    bChecked = true;
                }                            
            }                        			
            out.append( "<tr><td class=text4><input type='radio' name='raidLevel' value='10' class=text5" );
            out.append( checked + "><b>JBOD</b> - " );
            out.append(userBean.getMessage("Just a Bunch Of Drives: independent connected drives with no RAID interconnection"));
            out.append("</td></tr>" );
        }
	    
        out.append(                     "</td></tr></table>" );   
        out.append(               "<hr/>" );
        out.append(               "<center>" );
        out.append("<input class=input-p type='button' value=\"" + userBean.getMessage("<< Prev") + "\" disabled='true'/>" );
        // Prev is disabled on the first page. Next sets step to 1 and lets the submit button post
        // the form.
        out.append("<input class=input-p type='submit' value=\"" + userBean.getMessage("Next >>") + "\" onclick='JavaScript:document.forms[0].step.value=1;'/>" );
        out.append(               "</center>" );
        out.append(             "</td>" );
        out.append(           "</tr>" );
        out.append(         "</table>" );
        out.append(       "</td>" );
          out.append(     "</tr>" );
        out.append(   "</table>" );
          out.append( "</div></form>" );
        out.append(     "</td>" );
        out.append(   "</tr>" );
        out.append( "</table>" );
      out.append( "</td>" );
        out.append( "</tr>" );
    
        return out;
    }

    public static  StringBuffer drawCreateArray1 ( UserBean userBean, Controller ctrl, String reqObject, int reqTab, PMParameter req )
    {
    
        // Step 1 lists the drive groups usable for the chosen level: the free drives as a whole,
        // and each logical drive with enough available drives.
        String  reqRaidLevel   = req.getString( "raidLevel"    , "" );
        // A null default lets the code tell "no lastRaidLevel sent" apart from an empty value.
        // Only the form from step 0 sends this field.
        String  reqLastRaidLevel = req.getString( "lastRaidLevel", null );
        String  reqDriveType   = req.getString( "driveType"    , "" );
        double  reqArraySize   = req.getDouble( "arraySize"    , 0.0 );
        String  reqArrayName   = req.getString( "arrayName"    , "" );
        String  reqPhysicalDrive = req.getString( "physicalDrive", "" );
        
        // For example, going from raidLevel 5 to 1 in step 0 posts lastRaidLevel "5" and raidLevel
        // "1". The previous driveType is then dropped and the radios below fall back to their
        // defaults.
        if (reqLastRaidLevel != null && !reqRaidLevel.equals(reqLastRaidLevel) )
        {
        	// raid level is changed, last selection driveType is non-sense.
        	reqDriveType = "";
        }
    
        StringBuffer out = new StringBuffer();
        
        out.append( "<tr width=100% >" );
        out.append( "<td bgcolor=#ADBEDA>" );
    
        // This form does not send lastRaidLevel on. When step 2 posts back here through Prev,
        // reqLastRaidLevel is therefore null and the drive group chosen earlier stays selected.
        out.append( "<form method='post' action='objMod.jsp?object=" + escapeHtml( reqObject ) + "&tab=" + reqTab + "'>" );
        out.append( "<input type='hidden' name='step' value=''>" );
        out.append( "<input type='hidden' name='raidLevel' value='" + escapeHtml( reqRaidLevel ) + "'>" );
        out.append( "<input type='hidden' name='arraySize' value='" + reqArraySize + "'>" );
        out.append( "<input type='hidden' name='arrayName' value='" + escapeHtml( reqArrayName ) + "'>" );
        out.append( "<input type='hidden' name='physicalDrive' value='" + escapeHtml( reqPhysicalDrive ) + "'>" );
    
        out.append( "<div id='step1'>" );
        out.append(   "<table width='100%' cellpadding=20 cellspacing=1 border=0 bgcolor=#ADBEDA>" );
        out.append(     "<tr>" );
        out.append(       "<td width='30%' valign='top' bgcolor=#D8E0EF>" );
        out.append(         "<table cellpadding=0 cellspacing=3 border=0 bgcolor=#D8E0EF>" );
        out.append(           "<tr><td></td><td class=text4>" + userBean.getMessage("Step 1. Select RAID Level") + "</td></tr>" );
        out.append(           "<tr><td><font size='1'>&gt;&gt;</font></td><td bgcolor='yellow' class=text3>" + userBean.getMessage("Step 2. Select Drive Group") + "</td></tr>" );
        out.append(           "<tr><td></td><td class=text4>" + userBean.getMessage("Step 3. Select Drives") + "</td></tr>" );
        out.append(           "<tr><td></td><td class=text4>" + userBean.getMessage("Step 4. Assign a Name") + "</td></tr>" );
        out.append(           "<tr><td></td><td class=text4>" + userBean.getMessage("Step 5. Final Settings") + "</td></tr>" );
        
        out.append(         "</table>" );
        out.append(       "</td>" );
    
        out.append(       "<td valign='top' bgcolor=#ADBEDA>" );
        out.append(         "<table width='100%' cellpadding=10 cellspacing=1 border=1>" );
        out.append(           "<tr bgcolor=#D8E0EF>" );
        out.append(             "<td class=text4>" );
        out.append( "<h3>" + userBean.getMessage("Select Drive Group") + "</h3>" );
      
        out.append(userBean.getMessage("Please select a free drive(s) or one logical drive that has free space."));
        
        out.append( "<hr/>" );
        out.append( "<table width=100%><tr><td class=text4>" + userBean.getMessage("Select one of the following groups:") + "</td></tr>" );
    
       	// These are the minimum drive counts for each level: 1 for RAID 0 and JBOD, 2 for RAID 1,
       	// 3 for RAID 5 and 6, 4 for RAID 10 and 6 for RAID 50. An unrecognized level keeps the
       	// initial value of 1.
       	int   iMinNumOfAdvPDsInRaidLevel = 1;
    
        if ( "0".equals( reqRaidLevel ) )
        {
            iMinNumOfAdvPDsInRaidLevel = 1;
        } 
        else if ( "1".equals( reqRaidLevel ) )
        {
            iMinNumOfAdvPDsInRaidLevel = 2;
        } 
        else if ( "5".equals( reqRaidLevel ) )
        {
            iMinNumOfAdvPDsInRaidLevel = 3;
        } 
        else if ( "6".equals( reqRaidLevel ) )
        {
            iMinNumOfAdvPDsInRaidLevel = 3;
        } 
        else if ( "16".equals( reqRaidLevel ) )
        {
            iMinNumOfAdvPDsInRaidLevel = 4;
        } 
        else if ( "80".equals( reqRaidLevel ) )
        {
            iMinNumOfAdvPDsInRaidLevel = 6;
        } 
        else if ( "10".equals( reqRaidLevel ) )
        {
            iMinNumOfAdvPDsInRaidLevel = 1;
        }
           
        boolean bChecked = false;
        
        // display options of drives in free
        int iNumOfAdvPDsInFree = ctrl.getNumOfAdvPDsInFree();
        // The free drives are offered as one group with driveType 255, which createLd later turns
        // into getAdvPDsInFree. This group is checked when nothing was chosen before or when 255
        // was chosen before.
        if ( iNumOfAdvPDsInFree >= iMinNumOfAdvPDsInRaidLevel )
        {        	
        	out.append( "<tr><td class=text4 ><div title=\"" + userBean.getMessage("Select all free (unassigned) disk drives") + "\"><input type='radio' name='driveType' value='255' class=text5" );
        	
        	if ( reqDriveType.length() != 0 )
        	{
        		if ( "255".equals( reqDriveType ) )
        		{
        			bChecked = true;
        			out.append( " checked='true'" );        			
        		}
        	}
        	else
        	{
        		bChecked = true;
        		out.append( " checked='true'" );
        	}
        	out.append( ">" + userBean.getMessage("Free Drive(s)") + "</div></td></tr>" );
        } 
            
        
		// For JBOD (code 10) the logical drives are not listed, so free drives are the only group
		// a JBOD can be built on.
		if ( !"10".equals(reqRaidLevel) ) {
		
			// display LDs
			Hashtable allLds = ctrl.getArraySet().getAllLogicalDrive();
			// Hashtable enumeration order is not defined. When no driveType was given and no free
			// group was shown, which logical drive receives the default check depends on that
			// order.
			Enumeration ldElems = allLds.elements();
			while ( ldElems.hasMoreElements() ) {
				LogicalDrive ld = ( LogicalDrive ) ldElems.nextElement();
				String ldID = ld.getLdID();
				int iNumOfAdvPds = ld.getNumOfAdvailablePDs();				
				// The filter works as follows. RAID 1 needs exactly 2 available drives. RAID 10
				// and RAID 50 need at least their minimum and an even count, so 6 qualifies for
				// RAID 10 but 5 does not. Every other level only needs at least its minimum.
				boolean bDisplayThisLD = false;
				
				// check continuously available number of PDs
				if ( "1".equals( reqRaidLevel ) )
				{
					if ( iNumOfAdvPds ==  iMinNumOfAdvPDsInRaidLevel )
					{
						bDisplayThisLD = true;
					}
				} else if ( "16".equals( reqRaidLevel ) )
				{
					if ( iNumOfAdvPds >= iMinNumOfAdvPDsInRaidLevel && (iNumOfAdvPds % 2) == 0  )
					{
						bDisplayThisLD = true;
					}
				} 
				else if ( "80".equals( reqRaidLevel ) )
				{
					if ( iNumOfAdvPds >= iMinNumOfAdvPDsInRaidLevel && (iNumOfAdvPds % 2) == 0  )
					{
						bDisplayThisLD = true;
					}
				}
				else
				{
					if ( iNumOfAdvPds >= iMinNumOfAdvPDsInRaidLevel )
					{
						bDisplayThisLD = true;
					}
				}                                
    
				// Create a new array in a drive group                            
				if ( bDisplayThisLD )
				{
					// The radio value is the logical drive ID, which step 2 looks up in
					// getAllLogicalDrive. The visible label and tooltip use the device ID, escaped
					// for HTML.
					out.append( "<tr><td class=text4><div title=\"" + userBean.getMessage("Select the free portion of disk drives whose other portion is assigned to") + " &lt;" + escapeHtml( ld.getDeviceID() ) + "&gt;\"><input type='radio' name='driveType' value='" + escapeHtml( ld.getLdID() ) + "' class=text5" );
	
					// A logical drive is only pre-checked while nothing else is. It is checked if
					// its ID matches the previous choice, or if it is the first one listed when no
					// previous choice exists.
					if ( !bChecked )
					{
						if ( reqDriveType.length() != 0 )
						{
							if ( reqDriveType.equals( ldID ) )
							{
								bChecked = true;
								out.append( " checked='true'" );
							}
						}
						else
						{
							bChecked = true;
							out.append( " checked='true'" );
						}
					}
	
					out.append( ">" + escapeHtml( ld.getDeviceID() ) + "</div></td></tr>" );
				}
			}
		}
    
        // End Of Drive Group Selection
    
        out.append( "</table>" );
    
        out.append(               "<hr/>" );
        out.append(               "<center>" );
        // Prev returns to step 0 and Next moves on to step 2. Both are submit buttons, so the form
        // posts with whichever radio is selected as driveType.
        out.append("<input class=input-p type='submit' value=\"" + userBean.getMessage("<< Prev") + "\" onclick='JavaScript:document.forms[0].step.value=0;'/>" );
        out.append("<input class=input-p type='submit' value=\"" + userBean.getMessage("Next >>") + "\" onclick='JavaScript:document.forms[0].step.value=2;'/>" );
        out.append(               "</center>" );
        out.append(             "</td>" );
        out.append(           "</tr>" );
        out.append(         "</table>" );
        out.append(       "</td>" );
          out.append(     "</tr>" );
        out.append(   "</table>" );
          out.append( "</div></form>" );
        out.append(     "</td>" );
        out.append(   "</tr>" );
        out.append( "</table>" );
      out.append( "</td>" );
        out.append( "</tr>" );
    
        return out;
    }

    
    // Create a new array on free drives or extent 
    public static  StringBuffer drawCreateArray2 ( UserBean userBean, Controller ctrl, String reqObject, int reqTab, String rights, PMParameter req )
    {
    
        // Step 2 draws the drive graphic through createLd, sets up the size field and the
        // maximum-capacity checkbox, and emits check(), which validates the selection and computes
        // the largest size it allows.
        String  reqRaidLevel   = req.getString( "raidLevel"    , "" );
        String  reqDriveType   = req.getString( "driveType"    , "" );
        // The default of -0.1 only applies when arraySize is absent. It is neither 0 nor positive,
        // so the checkbox is not forced on and the field shows 0.0. A normal pass from step 1
        // sends 0.0, which does tick the box.
        double  reqArraySize   = req.getDouble( "arraySize"    , -0.1 );
        String  reqArrayName   = req.getString( "arrayName"    , "" );
        String  reqPhysicalDrive = req.getString( "physicalDrive", "" );
    
        StringBuffer out = new StringBuffer();
    	// Shasta controllers building a JBOD skip steps 3 and 4. The button then reads "Finish",
    	// and check() posts straight to actLdWizard.jsp.
    	boolean isShasta = ctrl.getRAIDLevel() instanceof ShastaRAIDLevel;
    	
        out.append( "<tr width=100% >" );
        out.append( "<td bgcolor=#ADBEDA>" );
    
        out.append( "<form method='post' action='objMod.jsp?object=" + escapeHtml( reqObject ) + "&tab=" + reqTab + "'>" );
        // The object, tab, rights and act fields appear only in steps 2 and 4, which are the two
        // steps whose forms may be posted to actLdWizard.jsp.
        out.append( "<input type='hidden' name='object' value='" + escapeHtml( reqObject ) + "'>" );
        out.append( "<input type='hidden' name='tab' value='" + reqTab + "'>" );
        out.append( "<input type='hidden' name='rights' value='" + escapeHtml( rights ) + "'>" );
        out.append( "<input type='hidden' name='step' value=''>" );
        out.append( "<input type='hidden' name='raidLevel' value='" + escapeHtml( reqRaidLevel ) + "'>" );
        out.append( "<input type='hidden' name='driveType' value='" + escapeHtml( reqDriveType ) + "'>" );
        out.append( "<input type='hidden' name='arrayName' value='" + escapeHtml( reqArrayName ) + "'>" );
        // physicalDrive is sent empty and only filled from objPdSet.getExtList() by check() or the
        // Prev button just before submission.
        out.append( "<input type='hidden' name='physicalDrive' value=''>" );
        // default number of selected extents
        out.append( "<input type='hidden' name='selectedExts' value='3'>" );
        out.append( "<input type=hidden name='act' value='logicalDriveCreateByExtent'>" );
        out.append( "<div id='step2'>" );
        out.append(   "<table width='100%' cellpadding=20 cellspacing=1 border=0 bgcolor=#ADBEDA>" );
        out.append(     "<tr>" );
        out.append(       "<td width='30%' valign='top' bgcolor=#D8E0EF>" );
        out.append(         "<table width='100%' cellpadding=0 cellspacing=3 border=0 bgcolor=#D8E0EF>" );
        out.append(           "<tr><td></td><td class=text4>" + userBean.getMessage("Step 1. Select RAID Level") + "</td></tr>" );
        out.append(           "<tr><td></td><td class=text4>" + userBean.getMessage("Step 2. Select Drive Group") + "</td></tr>" );
        out.append(           "<tr><td><font size='1'>&gt;&gt;</font></td><td bgcolor='yellow' class=text3>" + userBean.getMessage("Step 3. Select Drives") + "</td></tr>" );
        out.append(           "<tr><td></td><td class=text4>" + userBean.getMessage("Step 4. Assign a Name") + "</td></tr>" );
        out.append(           "<tr><td></td><td class=text4>" + userBean.getMessage("Step 5. Final Settings") + "</td></tr>" );
        out.append(         "</table>" );
        out.append(       "</td>" );
    
        out.append(       "<td valign='top' bgcolor=#ADBEDA>" );
        out.append(         "<table width='100%' cellpadding=10 cellspacing=1 border=1>" );
        out.append(           "<tr bgcolor=#D8E0EF>" );
        out.append(             "<td class=text4>" );
        out.append(               "<h3>" + userBean.getMessage("Select Drives") + "</h3>" );
      
        out.append("<div id='divExtDesc'>");
        if ( "0".equals( reqRaidLevel ) )
        {                    	
            out.append(userBean.getMessage("RAID 0 Stripe: Data is striped across one or more drives for increased performance but no redundancy.") );            
        } 
        else if ( "1".equals( reqRaidLevel ) )
        {
            out.append(userBean.getMessage("RAID 1 Mirror: Data is mirrored over a pair of drives for redundancy and increased read performance.") );            
        } 
        else if ( "5".equals( reqRaidLevel ) ) 
        {
            out.append(userBean.getMessage("RAID 5 Striped Parity: Data is striped over 3 or more drives, parity provides redundancy using less space. Best overall balance of performance, capacity and protection."));            
        } 
        else if ( "6".equals( reqRaidLevel ) ) 
        {
            out.append(userBean.getMessage("RAID 6 Striped Parity: Data is multiple parity striped over 3 or more drives, ultimate data protection with good capacity and performance.") );            
        } 
        else if ( "16".equals( reqRaidLevel ) ) 
        {
            out.append(userBean.getMessage("RAID 10 Mirror + Stripe: Data is mirrored then striped across 4 or more drives for redundancy and increased performance.") );            
        } 
        else if ( "80".equals( reqRaidLevel ) ) 
        {
            out.append(userBean.getMessage("RAID 50 RAID5 stripe set: RAID 5 arrays striped over 6 or more drives for redundancy and increased performance.") );            
        } 
        else if ( "10".equals( reqRaidLevel ) )
        {
            out.append(userBean.getMessage("Just a Bunch of Drives (JBOD): Drives operate alone with no RAID features.") );
   	    }
        out.append("</div>");

        out.append( "<hr/>" );
        
        out.append( "<table width=100%>" );
        
        String arraySizeDisabled = "";
        String chkMaxDisabled = "";
        String chkMaxChecked = "";
           	
       	// maxExtSize is the controller's limit on extents per disk. Both this method and createLd
       	// use it to decide whether a size smaller than the maximum can be chosen.
       	int maxExtSize = ctrl.getMaxExtentPerDisk();
       	
       	// For any drive type other than the free drive lists 255 and 256 that names a logical
       	// drive, the first extent of that logical drive gives its physical drive. When that
       	// drive already holds the maximum number of extents per disk, no new partial extent fits,
       	// so only maximum capacity is allowed.
       	Hashtable allLd = ctrl.getArraySet().getAllLogicalDrive();
       	if ( !"255".equals( reqDriveType ) && !"256".equals( reqDriveType )
       		&& allLd.containsKey( reqDriveType ) ) 
        {
       		LogicalDrive ld = (LogicalDrive) allLd.get(reqDriveType);
       		
       		// This takes the first extent the logical drive's enumeration returns and depends on
       		// the drive having at least one extent; on an empty enumeration, nextElement throws
       		// NoSuchElementException.
       		Extend ext = (Extend) ld.getAllExtent().elements().nextElement();
       		PhysicalDrive pd = ext.getParent();
       		// extSize counts every extent on that physical drive, whichever logical drive it
       		// belongs to. For example, with a limit of 4 and 4 extents already present, only
       		// maximum capacity can be chosen.
       		int extSize = pd.getExtendSet().getAllExtent().size();
       		
       		if (extSize >= maxExtSize)
       		{
       			// now, PD is full, only use max size
       			chkMaxDisabled = " disabled='true'";   
       			chkMaxChecked = " checked='true'"; 
       		}       		
       	}      
       	else if ( "10".equals( reqRaidLevel ) ) 
       	{
       		// JBOD, only use max size
       		chkMaxDisabled = " disabled='true'";
       		chkMaxChecked = " checked='true'";
		}
        else
        {
        	// Free-drive groups, and drive IDs not found in the table, end up here. With at most
        	// one extent per disk, a drive cannot be split, so the size is locked to the maximum.
        	if (maxExtSize <= 1)
        	{
        		// max extent per disk is one, only use max size
        		chkMaxDisabled = " disabled='true'";
        		chkMaxChecked = " checked='true'";   
        	}        	
        }

        
        // A size of 0 arriving from an earlier step means maximum capacity, so the box is ticked
        // even though it stays enabled.
        if ( reqArraySize == 0 )
        {
       		chkMaxChecked = " checked='true'";           
        } 
        
        // The text field is disabled whenever the box is ticked. Browsers leave disabled fields
        // out of a submission, so later steps then read arraySize as their default of 0, which
        // they treat as maximum capacity.
        if ( chkMaxChecked.length() > 0)
        {
       		arraySizeDisabled = " disabled='true'";
        }
        
        
        out.append( "<tr><td class=text4>" +  userBean.getMessage("Logical Drive Size") + "</td>" );        

        // A positive size from an earlier pass is shown again. Zero or the -0.1 default shows 0.0
        // instead.
        if ( reqArraySize > 0 )
        {
            out.append( "<td class=text5><input type='text' class=text5 size=9 name='arraySize' value='" + reqArraySize + "'" + arraySizeDisabled + "/> GB<br>" );
        } else
        {
            out.append( "<td class=text5><input type='text' class=text5 size=9 name='arraySize' value='0.0'" +  arraySizeDisabled + "/> GB<br>" );            
        }
        
        // Ticking the box runs chkMaxCapacity, defined at the end of this method, which disables
        // the size field and resets it to 0.0.
        out.append( "<input type='checkbox' name='chkMax'" + chkMaxChecked + " onclick='chkMaxCapacity()'" + chkMaxDisabled + "/>" );
        out.append( userBean.getMessage("Use Maximum Capacity") + "</td></tr>" );
        
        out.append( "<tr><td class=text4 colspan=2 id=tdSelExt>" );
        if ( "0".equals( reqRaidLevel ) ) 
        {
            out.append( userBean.getMessage("Please select at least 1 drive for RAID 0.") );                    	
        } else if ( "1".equals( reqRaidLevel ) ) 
        {
            out.append( userBean.getMessage("Please select 2 drives for RAID 1.") );
        } else if ( "5".equals( reqRaidLevel ) ) 
        {
            out.append( userBean.getMessage("Please select at least 3 drives for RAID 5.") );                    	
        } else if ( "6".equals( reqRaidLevel ) ) 
        {
            out.append( userBean.getMessage("Please select at least 3 drives for RAID 6.") );                    	
        } else if ( "16".equals( reqRaidLevel ) ) 
        {
            out.append( userBean.getMessage("Please select 4 or more drives for RAID 10.") ); 
        } else if ( "80".equals( reqRaidLevel ) ) 
        {
            out.append( userBean.getMessage("Please select 6 or more drives for RAID 50.") ); 
        } else if ( "10".equals( reqRaidLevel ) ) 
        {
            out.append(userBean.getMessage("Please select 1 drive for JBOD."));                     
        }
        out.append( "</td></tr>" );
                

        // Select All PD Button
        out.append( "<tr><td colspan=2>" );
        // selectAllPDs is a method of the client-side objPdSet object that createLd's script
        // creates.
        out.append("<input class=input-p type='button' value='" + userBean.getMessage("Select All Physical Drives") + "' onclick='JavaScript:objPdSet.selectAllPDs();'/>" );
        out.append( "</td></tr>" );
                        
        // Create Storage Backplane
        out.append( "<tr><td colspan=2>" );
        // The script from createLd creates objPdSet, so it has to come before every later script
        // on this page that calls objPdSet, including the extent reselection below.
        out.append( createLd( userBean, ctrl, reqDriveType, reqRaidLevel ) );
        out.append( "</td></tr></table>" );        
        
        // select extents
        if ( reqPhysicalDrive.length() != 0 )
        {
            out.append("<script type='text/javascript'>" );
            out.append("objPdSet.selectExts( '" + escapeJs( reqPhysicalDrive )  + "');" );
            out.append("</script>" );                	
        }

        out.append(               "<hr/>" );
        out.append(               "<center>" );
        // Prev saves the current extent list into physicalDrive before going to step 1. Step 1
        // carries it in a hidden field, so the selection survives the round trip.
        out.append("<input class=input-p type='submit' value=\"" + userBean.getMessage("<< Prev") + "\" onclick='JavaScript:document.forms[0].step.value=1; document.forms[0].physicalDrive.value=objPdSet.getExtList();'/>" );

        String btnDisplayName = null;
        if ( isShasta && "10".equals( reqRaidLevel ) ) 
        {
        	btnDisplayName = "Finish";
        } else
        {
        	btnDisplayName = "Next >>";
        }
        
        out.append("<input class=input-p type='button' value=\"" + userBean.getMessage( btnDisplayName )  + "\" onclick='check()'/>" );

        out.append("<script type='text/javascript'>" );
        out.append("function check() {" );
        // check() runs on the client. It saves the selected extents, then computes lLdMaxSize from
        // the number of selected extents and the size of the smallest selected extent.
        out.append("document.forms[0].physicalDrive.value = objPdSet.getExtList();" );
        out.append("var iSelExt = objPdSet.getSelectedCount();" );
        out.append("var lExtMinSize = objPdSet.getMinSizeInSelected();" );
        out.append("var lLdMaxSize = 0;" );
        // The usable size per level works like this, for selected extents whose smallest is 100.
        // RAID 0 with 3 extents gives 300. RAID 1 with 2 gives 100. RAID 5 with 4 gives 300. RAID
        // 6 with 4 gives 200. RAID 10 with 6 gives 300. In each case the count is checked first,
        // and an invalid count shows an alert and stops the submission.
        if ( "0".equals( reqRaidLevel ) ) 
        {
            out.append("if ( iSelExt < 1 ) { alert( \"" + userBean.getMessage("New LD needs at least 1 drive.") + "\" ); return; }" );
            out.append("lLdMaxSize = lExtMinSize * iSelExt;" );
        } else if ( "1".equals( reqRaidLevel ) ) 
        {
            out.append("if ( iSelExt != 2 ) { alert( \"" + userBean.getMessage("Please select 2 drives.") + "\" ); return; }" );
            out.append("lLdMaxSize = lExtMinSize;" );
        } else if ( "5".equals( reqRaidLevel ) ) 
        {
            out.append("if ( iSelExt < 3 ) { alert( \"" + userBean.getMessage("New LD needs at least ") +
                            		"3 " + userBean.getMessage("drives.") + "\" ); return; }" );
            out.append("lLdMaxSize = lExtMinSize * ( iSelExt - 1 );" );
        } else if ( "6".equals( reqRaidLevel ) ) 
        {
            out.append("if ( iSelExt < 3 ) { alert( \"" + userBean.getMessage("New LD needs at least ") +
                            		"3 " + userBean.getMessage("drive(s).") + "\" ); return; }" );
            out.append("lLdMaxSize = lExtMinSize * ( iSelExt - 2 );" );
        } else if ( "16".equals( reqRaidLevel ) ) 
        {
            out.append("if ( iSelExt < 4 || ( ( iSelExt % 2 ) != 0 ) ) { alert( \"" + userBean.getMessage("New LD needs to be an even number of drives and at least 4 drives.") + "\" ); return; }" );
            out.append("lLdMaxSize = lExtMinSize * ( iSelExt / 2 );" );
        } else if ( "80".equals( reqRaidLevel ) ) 
        {
            out.append("if ( iSelExt < 6 || ( ( iSelExt % 2 ) != 0 ) ) { alert( \"" + userBean.getMessage("New LD needs to be an even number of drives and at least 6 drives.") + "\" ); return; }" );
            // RAID 50 is two RAID 5 axles, each giving one drive to parity. For example, 6
            // extents of 100 give 400.
            out.append("lLdMaxSize = lExtMinSize * ( iSelExt - 2 );" );
        } else if ( "10".equals( reqRaidLevel ) ) 
        {
            // JBOD only checks the count and leaves lLdMaxSize at 0. The size test below runs only
            // while chkMax is unchecked, which the JBOD branch earlier prevents by ticking and
            // disabling the box.
            out.append("if ( iSelExt < 1 ) { alert( \"" + userBean.getMessage("New LD needs at least 1 drive.") + "\" ); return; }" );
        } 
            
        // A typed size is checked only when maximum capacity is off. A non-number and a negative
        // value both stop the submission, while a value of 0 passes.
        out.append("if ( !document.forms[0].chkMax.checked ) {" );
        out.append("\tif ( isNaN( document.forms[0].arraySize.value ) ) {" );
        out.append("\t\talert( \"" + userBean.getMessage("Logical Drive size must be a number.") + "\" ); return;" );                	
        out.append("\t}" );                
        out.append("\tif ( document.forms[0].arraySize.value < 0 ) {" );
        out.append("\t\talert( \"" + userBean.getMessage("Logical Drive size must be greater than zero.") + "\" ); return;" );                	
       	out.append("\t}" );
       	// The Java expression evaluates to 1000000000, so the entered value, labelled in GB, is
       	// multiplied by 10^9 before being compared with lLdMaxSize. For example, 0.5 becomes
       	// 500000000. If the value is too large and the user confirms, the field switches to
       	// maximum capacity.
       	out.append("\tif ( ( document.forms[0].arraySize.value * " + ( long)1000 * 1000 *1000 + " ) > lLdMaxSize ) {" );
            out.append("\t\tif ( !confirm( \"" + userBean.getMessage("The input capacity is too large. Will automatically change to maximum capacity ?") + "\" ) ) {" );
            out.append("\t\t\treturn;" );
            out.append("\t\t}" );
            out.append("\t\tdocument.forms[0].chkMax.checked = true;" );
            out.append("\t\tdocument.forms[0].arraySize.disabled = true;" );
            out.append("\t\tdocument.forms[0].arraySize.value = '0.0';" );
       	out.append("\t}" );
        out.append("}" );
        // A ticked box or a value of 0 is normalized to '0', the value every later step reads as
        // maximum capacity.
        out.append("document.forms[0].arraySize.value = ( ( document.forms[0].chkMax.checked == true ) || ( document.forms[0].arraySize.value == 0 ) ) ? '0' :document.forms[0].arraySize.value;");
        out.append("document.forms[0].selectedExts.value = objPdSet.getSelectedCount();" );
        // For Shasta JBOD, the form is posted to actLdWizard.jsp with the act field
        // logicalDriveCreateByExtent. Otherwise step is set to 3 and the form returns to
        // objMod.jsp.
        if ( isShasta && "10".equals( reqRaidLevel ) )
        {
        	out.append("document.forms[0].action='actLdWizard.jsp';" );
        } 
        else
        {
        	out.append("document.forms[0].step.value=3;" );
        }
        out.append("document.forms[0].submit();" );
        out.append("}" );
        out.append("</script>" );
        out.append(               "</center>" );
        out.append(             "</td>" );
        out.append(           "</tr>" );
        out.append(         "</table>" );
        out.append(       "</td>" );
        out.append(     "</tr>" );
        out.append(   "</table>" );
        out.append(   "</div>" );
        out.append( "</div></form>" );
        out.append( "</td>" );
        out.append("</tr>" );
        out.append("</table>" );
        
        // This script follows the form, so getElementsByName finds the arraySize text field and
        // the chkMax box that were already written. It takes the first element of each name.
        out.append( "<script type='text/javascript'>" );
        out.append( "var arraySize = document.getElementsByName( 'arraySize' )[0];" );
        out.append( "var chkMax    = document.getElementsByName( 'chkMax' )[0];" );
        out.append("function chkMaxCapacity() {" );
            out.append("if ( chkMax.checked == true ) {" );
                out.append("arraySize.disabled = true;" );
                out.append("arraySize.value = '0.0';" );
            out.append("} else {" );
                out.append("arraySize.disabled =  false;" );
            out.append("}" );
        out.append("}" );
        out.append( "</script>" );
        
        out.append( "</td>" );
        out.append(   "</tr>" );
    
        return out;    
    }

    /**
     * Step 3 proposes a unique default name for the new logical drive and checks on the client
     * that the name is not empty before moving on to step 4.
     */
    public static  StringBuffer drawCreateArray3 ( UserBean userBean, Controller ctrl, String reqObject, int reqTab, PMParameter req )
    {
        String  reqRaidLevel   = req.getString( "raidLevel"    , "" );
        String  reqDriveType   = req.getString( "driveType"    , "" );
        double  reqArraySize   = req.getDouble( "arraySize"    , 0 );
        String  reqArrayName   = req.getString( "arrayName"    , "" );
        String  reqPhysicalDrive = req.getString( "physicalDrive", "" );
        // selectedExts holds the count stored by check() in step 2. It is passed on here so that
        // step 4 can limit the parity choices.
        int	reqSelectedExts = req.getInt( "selectedExts", 3 );

        StringBuffer out = new StringBuffer();    
        out.append( "<tr width=100% >" );
        out.append( "<td bgcolor=#ADBEDA>" );
    
        // arrayName is not a hidden field on this page, because the visible text input below
        // carries it.
        out.append( "<form method='post' action='objMod.jsp?object=" + escapeHtml( reqObject ) + "&tab=" + reqTab + "'>" );
        out.append( "<input type='hidden' name='step' value=''>" );
        out.append( "<input type='hidden' name='raidLevel' value='" + escapeHtml( reqRaidLevel ) + "'>" );
        out.append( "<input type='hidden' name='driveType' value='" + escapeHtml( reqDriveType ) + "'>" );
        out.append( "<input type='hidden' name='arraySize' value='" + reqArraySize + "'>" );
        out.append( "<input type='hidden' name='physicalDrive' value='" + escapeHtml( reqPhysicalDrive ) + "'>" );
        out.append( "<input type='hidden' name='selectedExts' value='" + reqSelectedExts + "'>" );
    
        out.append( "<div id='step3'>" );
        out.append(   "<table width='100%' cellpadding=20 cellspacing=1 border=0 bgcolor=#ADBEDA>" );
        out.append(     "<tr>" );
        out.append(       "<td width='30%' valign='top' bgcolor=#D8E0EF>" );
        out.append(         "<table cellpadding=0 cellspacing=3 border=0 bgcolor=#D8E0EF>" );
        out.append(           "<tr><td></td><td class=text4>" + userBean.getMessage("Step 1. Select RAID Level") + "</td></tr>" );
        out.append(           "<tr><td></td><td class=text4>" + userBean.getMessage("Step 2. Select Drive Group") + "</td></tr>" );
        out.append(           "<tr><td></td><td class=text4>" + userBean.getMessage("Step 3. Select Drives") + "</td></tr>" );
        out.append(           "<tr><td><font size='1'>&gt;&gt;</font></td><td bgcolor='yellow' class=text3>" + userBean.getMessage("Step 4. Assign a Name") + "</td></tr>" );
        out.append(           "<tr><td></td><td class=text4>" + userBean.getMessage("Step 5. Final Settings") + "</td></tr>" );
        out.append(         "</table>" );
        out.append(       "</td>" );
    
        out.append(       "<td valign='top' bgcolor=#ADBEDA>" );
        out.append(         "<table width='100%' cellpadding=10 cellspacing=1 border=1>" );
        out.append(           "<tr bgcolor=#D8E0EF>" );
        out.append(             "<td class=text4>" );
        out.append(               "<h3>" + userBean.getMessage("Assign a Name") + "</h3>" );
      
        out.append(userBean.getMessage("Assign a name to the logical drive."));
        
        out.append(               "<hr/>" );
            
        
        // get name
        ArraySet  daSet = ctrl.getArraySet();
        // Every logical drive's device ID is compared against candidate names of the form "Logical
        // Drive N".
        Hashtable allLd = daSet.getAllLogicalDrive();
    
        boolean  isFree    = true;
        int   ldId     = 1;
    
        // The search finds the smallest N from 1 upward that no existing drive uses. For example,
        // with "Logical Drive 1" and "Logical Drive 3" present it settles on 2. The loop ends
        // because the set of names is finite.
        while ( true )
        {
            isFree = true;
            
            Enumeration ldsEles = allLd.elements();
            while ( ldsEles.hasMoreElements() )
            {
                LogicalDrive ld = (LogicalDrive)ldsEles.nextElement();
                String   ldName = ld.getDeviceID();
    
                if ( ( "Logical Drive " + ldId ).equals( ldName ) )
                {
                    isFree = false;
                    break;
                }
            }
    
            if ( isFree ) break;
            ldId++;
        }        
        
        out.append(           "<table width=100%>" );

             out.append( "<tr><td class=text4>" + userBean.getMessage("Assigned Name") + "</td>" );
             out.append( "<td class='text5'><input type='text' name='arrayName' class='text5' maxlength='32' value=\"" );
    	
                    // A name entered earlier is kept. Otherwise a new non-JBOD drive gets the
                    // generated name.
                    if ( reqArrayName.length() == 0 )
                    {
                        if ( "10".equals( reqRaidLevel ) )
                        {
                            // For JBOD, the text closes the value attribute after "None" and adds
                            // a disabled attribute. The field is then left out of the submission,
                            // so step 4 receives no arrayName and shows its default of an empty
                            // string.
                            out.append( "None\" disabled=\"true" );
                        } 
                        else
                        {
                            out.append( "Logical Drive " + ( ldId ) );
                        }
                    } 
                    else
                    {
                        // The user's own name is escaped, because the value attribute is delimited
                        // by double quotes.
                        out.append( escapeHtml( reqArrayName ) );
                    }
    
                
                out.append( "\"/><br/>" + userBean.getMessage("(1-32 character(s))") + "</td></tr>" );
                
                out.append("<script language=JavaScript>" );
                    // checkArrayName only rejects an empty field. The maxlength attribute limits
                    // the name to 32 characters, and nothing here checks that the name is unique.
                    out.append("function checkArrayName() {" );
                    out.append("if ( document.forms[0].arrayName.value == '' ) {" );
                    out.append("alert('" + userBean.getMessage( "Assigned Name cannot be null.") + "');" );
                    out.append("return;" );
                    out.append("}" );
                    // selectedExts is rewritten with the count this page received before the form
                    // moves on to step 4.
                    out.append("document.forms[0].selectedExts.value = " + reqSelectedExts + ";" );
                    out.append("document.forms[0].step.value=4;" );
                    out.append("document.forms[0].submit();" );
                    out.append("}" );
                out.append("</script>" );
                
        
            out.append( "</table>" );
    
        out.append(               "<hr/>" );
        out.append(               "<center>" );
        // Prev posts with step 2 and carries physicalDrive, so step 2 can reselect the same
        // extents.
        out.append("<input class=input-p type='submit' value=\"" + userBean.getMessage("<< Prev") + "\" onclick='JavaScript:document.forms[0].step.value=2;'/>" );
        out.append("<input class=input-p type='button' value=\"" + userBean.getMessage("Next >>") + "\" onclick='checkArrayName();'/>" );
        out.append(               "</center>" );
        out.append(             "</td>" );
        out.append(           "</tr>" );
        out.append(         "</table>" );
        out.append(       "</td>" );
        out.append(     "</tr>" );
        out.append(   "</table>" );
        out.append(   "</div>" );
  
        out.append( "</td>" );
        out.append(   "</tr>" );
        out.append( "</table>" );
        out.append( "</td>" );
        out.append( "</tr>" );
    
        return out;    
    }

    /**
     * Step 4 summarizes the choices made so far, then builds a select field for each attribute of
     * the current tab's attributeSet, adjusting or disabling options by RAID level, controller
     * type and server OS.
     */
    public static  StringBuffer drawCreateArray4 ( UserBean userBean, Element currentTab, Controller ctrl, String reqObject, int reqTab, String rights, PMParameter req )
    {
    
        String  reqRaidLevel   = req.getString( "raidLevel"    , "" );
        String  reqDriveType   = req.getString( "driveType"    , "" );
        double  reqArraySize   = req.getDouble( "arraySize"    , 0 );
        String  reqArrayName   = req.getString( "arrayName"    , "" );
        String  reqPhysicalDrive = req.getString( "physicalDrive", "" );
        int	reqSelectedExts = req.getInt( "selectedExts", 3 );
        
        // This is the highest parity count offered to RAID 6, reduced further below when fewer
        // extents are selected.
        int maxParityNumber = 3;
    
        StringBuffer  out = new StringBuffer();        
        
        boolean   isJBOD = "10".equals( reqRaidLevel );
        boolean   isRAID0 = "0".equals( reqRaidLevel );
        boolean   isRAID1 = "1".equals( reqRaidLevel );
        boolean   isRAID5 = "5".equals( reqRaidLevel );
        boolean   isRAID6 = "6".equals( reqRaidLevel );
        boolean   isRAID10 = "16".equals( reqRaidLevel );
        boolean   isRAID50 = "80".equals( reqRaidLevel );
        boolean   needInitOnJBOD = false;
        
        RAIDLevel raidLvl = ctrl.getRAIDLevel();
        boolean isSoftRAID = raidLvl instanceof SoftRAIDLevel;
        boolean isSoftRAID2Port = raidLvl instanceof Soft2PortRAIDLevel;
        boolean isT3 = raidLvl instanceof T3RAIDLevel;
    	
        // On software RAID, two-port software RAID and T3 controllers, the init method stays
        // selectable for JBOD. For any other controller, every JBOD attribute is shown disabled.
        needInitOnJBOD = isSoftRAID || isSoftRAID2Port || isT3;

        out.append( "<tr width=100% >" );
        out.append( "<td bgcolor=#ADBEDA>" );
    
        // Together, these hidden fields carry every earlier choice to actLdWizard.jsp when Finish
        // replaces the form action.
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
        out.append( "<input type='hidden' name='selectedExts' value='" + reqSelectedExts + "'>" );
        out.append( "<input type=hidden name='act' value='logicalDriveCreateByExtent'>" );
    
        out.append( "<div id='step4'>" );
        out.append(   "<table width='100%' cellpadding=20 cellspacing=1 border=0 bgcolor=#ADBEDA>" );
        out.append(     "<tr>" );
        out.append(       "<td width='30%' valign='top' bgcolor=#D8E0EF>" );
        out.append(         "<table cellpadding=0 cellspacing=3 border=0 bgcolor=#D8E0EF>" );
        out.append(           "<tr><td></td><td class=text4>" + userBean.getMessage("Step 1. Select RAID Level") + "</td></tr>" );
        out.append(           "<tr><td></td><td class=text4>" + userBean.getMessage("Step 2. Select Drive Group") + "</td></tr>" );
        out.append(           "<tr><td></td><td class=text4>" + userBean.getMessage("Step 3. Select Drives") + "</td></tr>" );
        out.append(           "<tr><td></td><td class=text4>" + userBean.getMessage("Step 4. Assign a Name") + "</td></tr>" );
        out.append(           "<tr><td><font size='1'>&gt;&gt;</font></td><td bgcolor='yellow' class=text3>" + userBean.getMessage("Step 5. Final Settings") + "</td></tr>" );
        out.append(         "</table>" );
        out.append(       "</td>" );
    
        out.append(       "<td valign='top' bgcolor=#ADBEDA>" );
        out.append(         "<table width='100%' cellpadding=10 cellspacing=1 border=1>" );
        out.append(           "<tr bgcolor=#D8E0EF>" );
        out.append(             "<td class=text4>" );
        out.append(               "<h3>" + userBean.getMessage("Final Settings") + "</h3>" );
    
        out.append(userBean.getMessage("Confirm your choices. Make any changes here.") );
        
        out.append(               "<hr/>" );
    
        out.append(               "<table width=100%>" );
        
        // Name
        out.append( "<tr><td class=text4>" + userBean.getMessage("Name") + "</td>" );
        // The name is escaped because it was typed by the user in step 3.
        out.append( "<td class=text5>" + escapeHtml( reqArrayName ) + "</td></tr>" );
        
        // Raid Level
        out.append( "<tr><td class=text4>" + userBean.getMessage("RAID Level") + "</td>" );
        out.append( "<td class=text5>" );                
        if ( isRAID0 )
        {
            out.append( "RAID 0" );
        } else if ( isRAID1 )
        {
            out.append( "RAID 1" );
        } else if ( isRAID5 )
        {
        	out.append( "RAID 5" );
        } else if ( isRAID6 )
        {
            out.append( "RAID 6" );
        } else if ( isRAID10 )
        {
        	out.append( "RAID 10" );
        } else if ( isRAID50 )
        {
        	out.append( "RAID 50" );
        } else if ( isJBOD )
        {
        	out.append( "JBOD" );
        }
        out.append( "</td></tr>" );
                
        // Capacity
        out.append( "<tr><td class=text4>" + userBean.getMessage("Logical Drive Size") + "</td>" );
        // A size of 0 is shown as "Maximum Capacity". Anything else is shown in GB, for example
        // "120.0 GB".
        out.append( "<td class=text5>" +  ( reqArraySize == 0 ? userBean.getMessage("Maximum Capacity") : reqArraySize + " GB" ) + "</td></tr>" );
        
        // Remaining attributes of the tab (init method, stripe size, ...)
        boolean	notWindows = ( System.getProperty( "os.name" ).toLowerCase().startsWith( "windows" ) ) ? false : true;                
        
        // JDOM's getChild returns null when no such child exists, so currentTab must contain an
        // attributeSet element for this loop to run.
        List elmAttrs = currentTab.getChild( "attributeSet" ).getChildren( "attribute" );
        
        for ( int attrCnt=0; attrCnt<elmAttrs.size(); attrCnt++ )
        {
    	    Element attr = (Element)elmAttrs.get( attrCnt );
    	    
    	    String name = attr.getAttributeValue( "name" );
    	    String displayName = attr.getAttributeValue( "displayName" );
    	    // defaultValue decides which option starts out selected, and the init-method branch
    	    // below may replace it.
    	    String defaultValue = attr.getAttributeValue( "defaultValue" );
    	    
    	    boolean   isInitMethod = "initMethod".equals( name );
    	    boolean   bRaid0Init = false;
    	    
    	    String disabled = "";
    	    
    	    // For JBOD, everything is disabled except initMethod when needInitOnJBOD holds.
    	    // Because of the else-if chain, a JBOD request never reaches the sectorSize skip, so
    	    // sectorSize is listed (disabled) on any OS.
    	    if ( isJBOD )
    	    {
    	    	if ( needInitOnJBOD && isInitMethod )
    	    	{
        	    	bRaid0Init = true;
    	    	} else
    	    	{
    	    		disabled = " disabled='true'";
    	    	}
    	    } else if ( isInitMethod )
    	    {
    	        if ( isRAID0 )
    	        {
    	        	bRaid0Init = true;
    	        } 
    	        else
    	        {    	        	
    	        	// For RAID 5 or RAID 6 with more than four selected extents, the item with
    	        	// value "4" becomes the default init method. With exactly four extents, the
    	        	// tab's own default stays.
    	        	if ( ( isRAID5 || isRAID6 ) && reqSelectedExts > 4 ) 
    	        	{
    	        		defaultValue = "4";
    	        	}
    	        } 
    	    } else if ( isRAID1 && "stripeBlockSize".equals( name ) )
    	    {
		    	// stripe block size is fixed for RAID 1
    	    	disabled = " disabled='true'";
    	    } else if (  "sectorSize".equals( name ) && notWindows )
    	    {
    	    	// sector size is only offered on Windows
    	    	continue;
    	    }
    	        	    	    
    	    // parityCount is only shown for RAID 6. For other levels the attribute produces no row
    	    // and no form field.
    	    if ( "parityCount".equals( name ) )
    	    {
    	    	if ( isRAID6 )
    	    	{
    	            out.append( "<tr><td class=text4>" + userBean.getMessage( displayName ) + "</td>" );

    	            out.append( "<td><select class=selectField name='" + name + "'" + disabled + ">" );
    	            out.append( "<option value='2' selected>2</option>" );
    	            
    	            // The highest option is capped at one less than the number of selected
    	            // extents. With 3 extents, the cap becomes 2 and the loop adds nothing, so
    	            // only 2 is offered. With 5 extents, options 2 and 3 appear.
    	            if ( maxParityNumber > reqSelectedExts - 1 ) {
    	            	maxParityNumber = reqSelectedExts - 1;
    	            }
    	            
    	            for ( int i=3; i<=maxParityNumber; i++ )
    	            {
    	            	out.append( "<option value='" + i + "'>" + i + "</option>" );
    	            }    	            	
    	            out.append( "</select></td></tr>" );
    	    	}
    	    } else if ( "subArrayCount".equals( name ) )
    	    {
    	    	// subArrayCount is only shown for RAID 50, and only the value 2 is offered,
    	    	// matching the two-parity-drive size formula in step 2.
    	    	if ( isRAID50 )
    	    	{
    	            out.append( "<tr><td class=text4>" + userBean.getMessage( displayName ) + "</td>" );

    	            out.append( "<td><select class=selectField name='" + name + "'" + disabled + ">" );
    	            out.append( "<option value='2' selected>2</option>" );
    	            out.append( "</select></td></tr>" );
    	    	}
    	    } else if ( "gigabyteBoundary".equals( name ) && reqArraySize != 0 )
    	    {
    	            // A fixed size gets a single disabled None option here. With maximum capacity
    	            // (size 0), the attribute falls through to the normal item list.
    	            out.append( "<tr><td class=text4>" + userBean.getMessage( displayName ) + "</td>" );
    	            out.append( "<td><select class=selectField name='" + name + "' disabled='true'>" );
    	            out.append( "<option value='0' selected>None</option>" );
    	            out.append( "</select></td></tr>" );     	    	
    	    } 
    	    else
    	    {
	            out.append( "<tr><td class=text4>" + userBean.getMessage( displayName ) + "</td>" );

	            out.append( "<td><select class=selectField name='" + name + "'" + disabled + ">" );

        		// Each item element supplies a value and a display name. The item whose value
        		// equals defaultValue is marked selected, which requires every item to carry a
        		// value attribute.
        		List allItems = attr.getChildren( "item" );

                for ( int itemCnt = 0; itemCnt < allItems.size(); itemCnt++ )
                {
    	           Element item = (Element)allItems.get( itemCnt );
    	           String value = item.getAttributeValue( "value" );
    	           String disName =  item.getAttributeValue( "displayName" );
    	           
    	           // When bRaid0Init is set, meaning RAID 0, or JBOD with needInitOnJBOD, the item
    	           // with value "4" is left out of the list.
    	           if ( !bRaid0Init || !"4".equals( value ) )
    	           {
        			if ( value.equals( defaultValue ) )
        			{
        				out.append( "<option value='" + value + "' selected>" + userBean.getMessage( disName ) + "</option>" );
        			}
        			else
        			{
        				out.append( "<option value='" + value + "'>" + userBean.getMessage( disName ) + "</option>" );
        			}
    	           }
                }            	            	
    	        out.append( "</select></td></tr>" );
    	    }
        } 
        
        // End Of Final Config
    
        out.append( "</table>" );
    
        out.append(               "<hr/>" );
        out.append(               "<center>" );
        out.append("<input class=input-p type='submit' value=\"" + userBean.getMessage("<< Prev") + "\" onclick='JavaScript:document.forms[0].step.value=3;'/>" );
        // Finish changes the form action to actLdWizard.jsp and submits every hidden field
        // together with the selects on this page. Prev returns to step 3.
        out.append("<input class=input-p type='button' value=\"" + userBean.getMessage("Finish") + "\" onclick='JavaScript:document.forms[0].action=\"actLdWizard.jsp\";document.forms[0].submit();'/>" );
        out.append(               "</center>" );
        out.append(             "</td>" );
        out.append(           "</tr>" );
        out.append(         "</table>" );
        out.append(       "</td>" );
        out.append(     "</tr>" );
        out.append(   "</table>" );
    
        out.append( "</div></form>" );
        out.append( "</td>" );
        out.append("</tr>" );
        out.append("</table>" );
    
        out.append( "</td>" );
        out.append(   "</tr>" );
    
        return out;
    }



	// create new logical drive from exist logical drive or free disk
	private static StringBuffer createLd(UserBean userBean, Controller ctrl, String reqDriveType, String reqRaidLevel) {

		// This method emits one script block that builds objPdSet from the controller's drive
		// lists. drawCreateArray2 places the result inside its form.
		StringBuffer out = new StringBuffer();
		
		out.append("<script type='text/javascript'>");

		int maxExtSize = ctrl.getMaxExtentPerDisk();
			
		// ext_onSelectOrNot is only defined when a disk may hold more than one extent. When
		// objPdSet.onlyUseMaxSize() is true, it ticks and locks the maximum-capacity box and the
		// size field.
		if (maxExtSize > 1) {
			// lock the size fields whenever only the maximum capacity can be used
			out.append("function ext_onSelectOrNot() {");
			out.append("if ( objPdSet.onlyUseMaxSize() ) {");
			out.append("document.forms[0].chkMax.checked = true;");
			out.append("document.forms[0].chkMax.disabled = true;");
			out.append("document.forms[0].arraySize.disabled = true;");
			out.append("} else {");
			// For JBOD, the else branch emits nothing, so once locked, the box and the size field
			// stay locked.
			if (!"10".equals(reqRaidLevel)) { // not JBOD
				out.append("document.forms[0].chkMax.disabled = false;");
				out.append("document.forms[0].arraySize.disabled = document.forms[0].chkMax.checked;");
			}	
			out.append("}");
			out.append("}");		
		}

		// system device list
		out.append("var objPdSet = new PDSetGraphic();");

		// draw
		List pdList = null;		
		// operated is written into every ExtGraphic constructor as a literal JavaScript boolean.
		// It is "false" only when drawing the drives of an existing logical drive.
		String operated = "true";

		// Drive type 255 takes getAdvPDsInFree and 256 takes getFreeExtPd. Any other value is
		// looked up as a logical drive ID.
		if ("255".equals(reqDriveType)) {
			pdList = ctrl.getAdvPDsInFree();
		} else if ("256".equals(reqDriveType)) {
			pdList = ctrl.getFreeExtPd();
		} else {
			LogicalDrive ld = (LogicalDrive) ctrl.getArraySet().getAllLogicalDrive().get(reqDriveType);

			// An ID that matches no logical drive, including an empty driveType, closes the script
			// after objPdSet has been created, with no drives added and drawInBeSelected not
			// called.
			if (ld == null) {
				out.append("</script>");
				return out;
			}

			pdList = ld.getAllPdInLd();
			operated = "false";
		}

		// Each list entry is a Hashtable holding pdID, pdPortNo, a Long capacity and an "extent"
		// list. Each extent entry holds extID, arrayID, extTitle, extText, extColor and a Long
		// capacity.
		for (int pdIdx = 0; pdIdx < pdList.size(); pdIdx++) {
			Hashtable pdHt = (Hashtable) pdList.get(pdIdx);

			String pdID = (String) pdHt.get("pdID");
			String pdPortNo = (String) pdHt.get("pdPortNo");
			Long pdCapacity = (Long) pdHt.get("capacity");
			List extList = (List) pdHt.get("extent");

			// The client variables are named from pdID and extID, for example obj_pd_3 and
			// obj_ext_3_1, so these IDs end up inside JavaScript identifiers, and pdPortNo is
			// written as a bare value.
			out.append("var obj_pd_" + pdID + " = new PDGraphic( 'pd_" + pdID + "', " + pdCapacity.toString() + ", "
					+ pdPortNo + " );" );
			out.append("objPdSet.addPD( obj_pd_" + pdID + " );" );

			for (int extIdx = 0; extIdx < extList.size(); extIdx++) {
				Hashtable extHt = (Hashtable) extList.get(extIdx);

				String extID = (String) extHt.get("extID");
				String arrayID = (String) extHt.get("arrayID");
				String extTitle = (String) extHt.get("extTitle");
				String extText = (String) extHt.get("extText");
				String extColor = (String) extHt.get("extColor");
				Long extCapacity = (Long) extHt.get("capacity");
				out.append("var obj_ext_" + pdID + "_" + extID + " = new ExtGraphic( 'ext_" + pdID + "_" + extID + "','"
						+ arrayID + "'," );
				// The extent capacity is passed twice, in the two positions after arrayID,
				// followed by color, text, title and the operated flag.
				out.append(extCapacity.toString() + ", " + extCapacity.toString() + ", '" + extColor + "', '" + extText
						+ "', '" + extTitle + "', " + operated + " );" );
				out.append("obj_pd_" + pdID + ".addEXT( obj_ext_" + pdID + "_" + extID + " );" );
			}

		}
		// Drawing happens only after every drive and extent has been added to objPdSet.
		out.append("objPdSet.drawInBeSelected();");

		// For an existing logical drive, every drive is selected at once. If selectAllPDs returns
		// false, the size is locked to maximum capacity in the same way as in ext_onSelectOrNot.
		if ("false".equals(operated)) {
			out.append("var isLast = objPdSet.selectAllPDs();");
			out.append("if ( !isLast ) {");
			out.append("document.forms[0].chkMax.checked = true;");
			out.append("document.forms[0].chkMax.disabled = true;");
			out.append("document.forms[0].arraySize.disabled = true;");
			out.append("}");
		}

		out.append("</script>");

		return out;
	}



    /**
     * This method replaces the five characters & < > " ' with entities and copies every other
     * character unchanged. For example, a<b becomes a&lt;b. A null input returns null.
     */
    private static String escapeHtml( String s )
    {
        if ( s == null ) return null;
        StringBuffer sb = new StringBuffer( s.length() );
        for ( int i = 0; i < s.length(); i++ )
        {
            char c = s.charAt( i );
            switch ( c )
            {
                case '&':  sb.append( "&amp;" );  break;
                case '<':  sb.append( "&lt;" );   break;
                case '>':  sb.append( "&gt;" );   break;
                case '"':  sb.append( "&quot;" ); break;
                case '\'': sb.append( "&#39;" );  break;
                default:   sb.append( c );
            }
        }
        return sb.toString();
    }

    private static String escapeJs( String s )
    {
        if ( s == null ) return null;
        StringBuffer sb = new StringBuffer( s.length() );
        for ( int i = 0; i < s.length(); i++ )
        {
            char c = s.charAt( i );
            if ( c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&' || c < 0x20 || c == '\u2028' || c == '\u2029' )
            {
                String hex = Integer.toHexString( c );
                sb.append( "\\u" );
                for ( int p = hex.length(); p < 4; p++ )
                    sb.append( '0' );
                sb.append( hex );
            }
            else
                sb.append( c );
        }
        return sb.toString();
    }

    private void jbInit() throws Exception
    {
    }	
}
