/*
 * Builds an HTML fragment that shows one enclosure's basic status as a foldable table. The
 * fragment lists the enclosure type with a picture, then fan speeds, temperatures and up to three
 * voltage rails, each row with a good or bad icon. Label text is localised through the user bean,
 * and sensor values are read from the enclosure's lists. The fragment also carries a script that
 * reloads the hosting page every 30 seconds.
 */
package com.alderia.raid.ui;

import com.alderia.raid.Enclosure;
import com.alderia.shasta.javabean.UserBean;

import java.text.DecimalFormat;
import java.util.List;

import org.jdom.Element;

public class EcView
{
    /**
     * Returns a new buffer holding one complete <tr> whose nested tables all close again, so the
     * caller must append it inside an outer table. Each sensor list from ec must be non-null,
     * since size() is called on it directly.
     */
    public static StringBuffer drawInformation( UserBean userBean, Element currentTab, Enclosure ec )
    {
        StringBuffer out = new StringBuffer();
        
        out.append( "<tr width=100% >" );
        out.append( "<td bgcolor=#ADBEDA>" );
        out.append( "<table width=100% cellpadding=0 cellspacing=1 border=0>" );
        out.append( "<tr width=100% >" );
        out.append( "<td bgcolor=#ADBEDA>" );
        out.append( "<table width=100% cellpadding=1 cellspacing=1 border=0>" );
        out.append( "<tr width=100% class=text3 bgcolor=#ADBEDA>" );
        out.append( "<td>" );
        // The icon's foldTable('ecInfo') call targets the id given to the detail table further
        // down, so the two ids must stay the same.
        out.append( "&nbsp;<img src='images/ball-dn.gif' align=absmiddle style='cursor:pointer' " );
        out.append( "onclick=foldTable('ecInfo') name=ecInfoi>&nbsp;&nbsp;" + userBean.getMessage("Basic Information") );
        out.append( "</td>" );
        out.append( "</tr>" );
        out.append( "</table>" );
        out.append( "</td>" );
        out.append( "</tr>" );
        out.append( "<tr width=100% >" );
        out.append( "<td bgcolor=#ADBEDA>" );
        out.append( "<table width=100% cellpadding=2 cellspacing=1 border=0 id=ecInfo>" );
        // The type code picks a display name and a picture. An unrecognised code, such as "3", is
        // shown as the raw code beside the default ss1100.jpg picture.
        String enclosureType = ec.getAttributeOrg("enclosureType");
        String enclosureName = enclosureType;
        String enclosurePic = "ss1100.jpg";
        // Calling equals on the literal keeps a null attribute from throwing; a null code falls
        // through and string concatenation prints it as "null".
        if( "1".equals(enclosureType) )
        {
            enclosureName = "SuperSwap 4100";
            enclosurePic = "ss4100.jpg";
        }
        else if( "2".equals(enclosureType) )
        {
            enclosureName = "SuperSwap 1100";
            enclosurePic = "ss1100.jpg";
        }
        else if( "6".equals(enclosureType) )
        {
            enclosureName = "RN 4100";
            enclosurePic = "ss4100.jpg";
        }
        out.append( "<tr>" );
        out.append( "<td width=30% bgcolor=#D8E0EF class=text4>" + userBean.getMessage("Enclosure Type") + "</td>" );
        out.append( "<td width=30% bgcolor=#FFFFFF class=text5>" + enclosureName + "</td>" );
        out.append( "<td width=* bgcolor=#FFFFFF class=text5 align=center><img src='images/" + enclosurePic + "'/></td>" );
        out.append( "</tr>" );
       
        List allFanSpeeds = ec.getAllFanSpeeds();
        // When there are no fan readings, the whole row is left out.
        if( allFanSpeeds.size() > 0 )
        {
            StringBuffer desc = new StringBuffer();
            // The icon starts as good and turns to stopped as soon as any one fan is below
            // Enclosure.FAN_HIGHRANGE. It never turns back, so a single slow fan marks the whole
            // row.
            String fanPic = "psfangood.gif";
            for( int i = 0; i < allFanSpeeds.size(); i ++ )
            {
                // The list is raw, so each element is cast to Integer, and any other element type
                // throws ClassCastException.
                Integer fanSpeed = (Integer)allFanSpeeds.get( i );
                int iFanSpeed = fanSpeed.intValue();
                // A break goes only between entries, so a list of [3000, 2000] gives "Fan1 - 3000
                // RPM<br>Fan2 - 2000 RPM".
                if( desc.length() != 0 ) desc.append( "<br>" );
                desc.append( "Fan" + (i + 1) + " - " + iFanSpeed + " RPM" );
                if( iFanSpeed < Enclosure.FAN_HIGHRANGE )
                {
                    fanPic = "psfanstop.gif";
                }
            }
            out.append( "<tr>" );
            out.append( "<td bgcolor=#D8E0EF class=text4>" + userBean.getMessage("Fan Speed (RPM)") + "<br>" + userBean.getMessage("(normal range >= 2500 RPM)") + "</td>" );
            out.append( "<td bgcolor=#FFFFFF class=text5>" + desc + "</td>" );
            out.append( "<td bgcolor=#FFFFFF class=text5 align=center><img src='images/" + fanPic + "'></td>" );
            out.append( "</tr>" );
        }
    
        List allTemperatures = ec.getAllTemperatures();
        if( allTemperatures.size() > 0 )
        {
            StringBuffer desc = new StringBuffer();
            String temperaturePic = "tmpgood.gif";
            DecimalFormat numFrm = new DecimalFormat( "0.00" );
            for( int i = 0; i < allTemperatures.size(); i ++ )
            {
                Float temperature = (Float)allTemperatures.get( i );
                float fTemperatureC = temperature.floatValue();
                // A reading of 40.0°C gives 40 × 1.8 + 32 = 104.0°F, which is shown as
                // "40.00&deg;C / 104.00&deg;F".
                float fTemperatureF = fTemperatureC * 1.8f + 32;
                if( desc.length() != 0 ) desc.append( "<br>" );
                String sTemperatureC = numFrm.format( fTemperatureC );
                String sTemperatureF = numFrm.format( fTemperatureF );
                desc.append( sTemperatureC + "&deg;C" + " / " + sTemperatureF + "&deg;F" );
                // Any single reading strictly above Enclosure.TEMP_LOWRANGE switches the whole row
                // to the bad icon.
                if( fTemperatureC > Enclosure.TEMP_LOWRANGE )
                {
                    temperaturePic = "tmpbad.gif";
                }
            }
            out.append( "<tr>" );
            out.append( "<td bgcolor=#D8E0EF class=text4>" + userBean.getMessage("Temperature (&deg;C/&deg;F)") + "<br>" + userBean.getMessage("(normal range <= 48&deg;C/118.4&deg;F)") + "</td>" );
            out.append( "<td bgcolor=#FFFFFF class=text5>" + desc + "</td>" );
            out.append( "<td bgcolor=#FFFFFF class=text5 align=center><img src='images/" + temperaturePic + "'></td>" );
            out.append( "</tr>" );
        }
        
        // Voltages are read by position: index 0 is the 12V rail, 1 the 5V rail and 2 the 3V rail.
        // A rail's row appears only if the list is long enough, so a two-element list shows the
        // 12V and 5V rows only.
        DecimalFormat vFrm = new DecimalFormat( "0.00" );
        List allVoltages = ec.getAllVoltages();
        if( allVoltages.size() >= 1 )
        {
            Float v12 = (Float)allVoltages.get( 0 );
            float fV12 = v12.floatValue();
            String sV12 = vFrm.format( fV12 );
            out.append( "<tr>" );
            out.append( "<td bgcolor=#D8E0EF class=text4>" + userBean.getMessage("Power Status 12V") + "<br>" + userBean.getMessage("(11.4V <= normal range <= 12.96V)") + "</td>" );
            out.append( "<td bgcolor=#FFFFFF class=text5>" + sV12 + "V" + "</td>" );
            // Both bounds count as good, so 12.00 shows psgood.gif and 13.00 shows psbad.gif.
            out.append( "<td bgcolor=#FFFFFF class=text5 align=center><img src='images/" + ( (fV12 > 12.96f || fV12 < 11.4f)? "psbad.gif" : "psgood.gif" ) + "'></td>" );
            out.append( "</tr>" );
        }
        if( allVoltages.size() >= 2 )
        {
            Float v5 = (Float)allVoltages.get( 1 );
            float fV5 = v5.floatValue();
            String sV5 = vFrm.format( fV5 );
            out.append( "<tr>" );
            out.append( "<td bgcolor=#D8E0EF class=text4>" + userBean.getMessage("Power Status 5V") + "<br>" + userBean.getMessage("(4.75V <= normal range <= 5.25V)") + "</td>" );
            out.append( "<td bgcolor=#FFFFFF class=text5>" + sV5 + "V" + "</td>" );
            // A value from 4.75 to 5.25 inclusive is good, so 5.10 is good and 5.30 is bad.
            out.append( "<td bgcolor=#FFFFFF class=text5 align=center><img src='images/" + ( (fV5 > 5.25f || fV5 < 4.75f)? "psbad.gif" : "psgood.gif" ) + "'></td>" );
            out.append( "</tr>" );
        }
        if( allVoltages.size() >= 3 )
        {
            Float v3 = (Float)allVoltages.get( 2 );
            float fV3 = v3.floatValue();
            String sV3 = vFrm.format( v3 );
            out.append( "<tr>" );
            out.append( "<td bgcolor=#D8E0EF class=text4>" + userBean.getMessage("Power Status 3V") + "<br>" + userBean.getMessage("(3.14V <= normal range <= 3.47V)") + "</td>" );
            out.append( "<td bgcolor=#FFFFFF class=text5>" + sV3 + "V" + "</td>" );
            // The 3V row is good only for a reading from 3.135 to 3.465 inclusive.
            out.append( "<td bgcolor=#FFFFFF class=text5 align=center><img src='images/" + ( (fV3 > 3.465f || fV3 < 3.135f)? "psbad.gif" : "psgood.gif" ) + "'></td>" );
            out.append( "</tr>" );
        }
        out.append( "</table>" );
        
        out.append( "<script type='text/javascript'>" );
        // The script is emitted inside this fragment, so any page that includes it reloads every
        // 30 × 1000 ms to refresh the readings.
        out.append( "setInterval( 'location.reload()', 30 * 1000 );" );
        out.append( "</script>" );
        
        // These close the outer cell, row, table, cell and row opened at the start, in reverse
        // order, so the fragment stays balanced.
        out.append( "</td>" );
        out.append( "</tr>" );   
        out.append( "</table>" );
        out.append( "</td>" );
        out.append( "</tr>" );
        
        return out;
    }   
}
