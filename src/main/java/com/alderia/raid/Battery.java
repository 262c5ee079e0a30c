package com.alderia.raid;

import java.text.DecimalFormat;
import java.util.Hashtable;

/**
 * The battery of a controller (only the first "BA" id is used). getDegreCF and getTextVoltage
 * serve the schema preprocessors; they read the attributes temperature (degrees C) and voltage
 * (volts) from the device on every call.
 */
public class Battery extends PMRaid
{
	private String subID = null;

	private String ctrlID = null;

	private String baID = null;

	public Battery( String subID, String ctrlID, String baID )
	{
		this.subID = subID;
		this.ctrlID = ctrlID;
		this.baID = baID;

		// deviceID is read from the device while the object is being built, after the three ids
		// are assigned.
		this.deviceID = getAttributeOrg( "batteryName" );
	}

	/**
	 * For example "25.00°C / 77.00°F". An unreadable temperature gives "", since the value is
	 * put into a Hashtable.
	 */
	public String getDegreCF()
	{
		String temperature = getAttributeStaticOrg( "temperature" );
		try {
			float degreC = Float.parseFloat( temperature );
			// Celsius to Fahrenheit: 25 * 1.8 + 32 = 77.
			float degreF = degreC * 1.8f + 32;
			// Always two decimals, so 4.1 becomes "4.10". DecimalFormat follows the default
			// locale, so the separator may be a comma.
			DecimalFormat numFrm = new DecimalFormat( "0.00" );
			return numFrm.format( degreC ) + "°C / " + numFrm.format( degreF ) + "°F";
		} catch( Exception e ) {
			System.out.println( "Battery temperature: " + temperature + ", " + e.toString() );
			return "";
		}
	}

	/**
	 * For example "4.10 V". An unreadable voltage gives "".
	 */
	public String getTextVoltage()
	{
		String voltage = getAttributeStaticOrg( "voltage" );
		try {
			float volt = Float.parseFloat( voltage );
			DecimalFormat numFrm = new DecimalFormat( "0.00" );
			return numFrm.format( volt ) + " V";
		} catch( Exception e ) {
			System.out.println( "Battery voltage: " + voltage + ", " + e.toString() );
			return "";
		}
	}

	public String getStatus()
	{
		// Always "1", whatever the device reports.
		return "1";
	}

	public void refresh()
	{
		attributeRefresh();
	}

	private native int apiGetAttribute( String subID, String ctrlID, String baID, Hashtable nameSet );
	private native int apiSetAttribute( String subID, String ctrlID, String baID, Hashtable nameSet );
	private native int apiAction( String subID, String ctrlID, String baID, String name, String xmlAction );

	public int getAttribute( Hashtable nameSet )
	{
		return apiGetAttribute( subID, ctrlID, baID, nameSet );
	}

	public int setAttribute( Hashtable nameSet )
	{
		return apiSetAttribute( subID, ctrlID, baID, nameSet );
	}

	/**
	 * A native failure that surfaces as an exception is mapped to -1.
	 */
	public int action( String name, String xmlAction )
	{
		try {
			// Only action catches exceptions. A failing native getAttribute or setAttribute throws
			// to the caller.
			return apiAction( subID, ctrlID, baID, name, xmlAction );
		} catch( Exception e ) {
			return -1;
		}
	}
}
