package com.alderia.raid;

import com.alderia.function.PMString;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * One enclosure of a controller, keyed by ecID. The sensor readings come from the attributes
 * fanSpeeds (RPM, e.g. "5000,4980"), temperatures (degrees C, e.g. "35.5,36.0") and voltages
 * (12 V, 5 V, 3.3 V in that order, e.g. "12.10,5.02,3.31"); they are read from the device on
 * every call.
 */
public class Enclosure extends PMRaid
{
	/**
	 * A fan below this speed (RPM) is out of range.
	 */
	public static final int FAN_HIGHRANGE = 2500;

	/**
	 * A temperature above this (degrees C) is out of range.
	 */
	public static final int TEMP_LOWRANGE = 48;

	private String subID = null;

	private String ctrlID = null;

	private String ecID = null;

	public Enclosure( String subID, String ctrlID, String ecID )
	{
		this.subID = subID;
		this.ctrlID = ctrlID;
		this.ecID = ecID;

		// This read comes after the three IDs are assigned, because getAttribute passes them to
		// the native call.
		this.deviceID = getAttributeOrg( "enclosureName" );
	}

	public String getEcID()
	{
		return ecID;
	}

	/**
	 * The controller's disks whose enclosureID is this enclosure, in a new set. Needs ctrl, which
	 * buildUISchema sets.
	 */
	public PhysicalDriveSet getPhysicalDriveSet()
	{
		PhysicalDriveSet ecPdSet = new PhysicalDriveSet();

		Hashtable allPd = ctrl.getPhysicalDriveSet().getAllPhysicalDrive();
		Enumeration pds = allPd.elements();
		while ( pds.hasMoreElements() ) {
			PhysicalDrive pd = (PhysicalDrive)pds.nextElement();
			// ecID is the receiver, so a drive with a null enclosureID is skipped rather than
			// throwing.
			if ( ecID.equals( pd.getEnclosureID() ) ) {
				ecPdSet.addPhysicalDrive( pd );
			}
		}
		return ecPdSet;
	}

	/**
	 * Fan speeds in RPM, as Integer.
	 */
	public List getAllFanSpeeds()
	{
		List allFanSpeeds = new ArrayList();

		String fanSpeeds = getAttributeStaticOrg( "fanSpeeds" );
		if ( fanSpeeds == null ) {
			return allFanSpeeds;
		}
		String[] values = PMString.split( fanSpeeds, ',' );
		try {
			for ( int i = 0; i < values.length; i++ ) {
				// A bad entry stops the parse and is only logged. Earlier values are kept and
				// later ones are dropped, so "5000,abc,4980" gives [5000].
				allFanSpeeds.add( Integer.valueOf( values[i].trim() ) );
			}
		} catch( Exception e ) {
			System.out.println( "Enclosure fanSpeeds: " + fanSpeeds + ", " + e.toString() );
		}
		return allFanSpeeds;
	}

	/**
	 * Temperatures in degrees C, as Float.
	 */
	public List getAllTemperatures()
	{
		List allTemperatures = new ArrayList();

		String temperatures = getAttributeStaticOrg( "temperatures" );
		if ( temperatures == null ) {
			return allTemperatures;
		}
		String[] values = PMString.split( temperatures, ',' );
		try {
			for ( int i = 0; i < values.length; i++ ) {
				// A bad entry ends parsing in the same way, keeping the values before it.
				allTemperatures.add( Float.valueOf( values[i].trim() ) );
			}
		} catch( Exception e ) {
			System.out.println( "Enclosure temperatures: " + temperatures + ", " + e.toString() );
		}
		return allTemperatures;
	}

	/**
	 * Voltages as Float: [0] = 12 V, [1] = 5 V, [2] = 3.3 V.
	 */
	public List getAllVoltages()
	{
		List allVoltages = new ArrayList();

		String voltages = getAttributeStaticOrg( "voltages" );
		if ( voltages == null ) {
			return allVoltages;
		}
		String[] values = PMString.split( voltages, ',' );
		try {
			for ( int i = 0; i < values.length; i++ ) {
				// A bad entry keeps only the values before it, so the 12/5/3.3 V positions stay
				// aligned.
				allVoltages.add( Float.valueOf( values[i].trim() ) );
			}
		} catch( Exception e ) {
			System.out.println( "Enclosure voltages: " + voltages + ", " + e.toString() );
		}
		return allVoltages;
	}

	/**
	 * "2" when a reading is outside the ranges EcView shows (fan < 2500 RPM, temperature > 48 C,
	 * 12 V 11.4-12.96, 5 V 4.75-5.25, 3.3 V 3.135-3.465), otherwise "1".
	 */
	public String getStatus()
	{
		List allFanSpeeds = getAllFanSpeeds();
		for ( int i = 0; i < allFanSpeeds.size(); i++ ) {
			// An empty list, from a missing or unparsable attribute, passes, so a missing reading
			// never yields "2".
			if ( ( (Integer)allFanSpeeds.get( i ) ).intValue() < FAN_HIGHRANGE ) {
				return "2";
			}
		}

		List allTemperatures = getAllTemperatures();
		for ( int i = 0; i < allTemperatures.size(); i++ ) {
			// Exactly 48 is still in range. Only a value strictly above it counts.
			if ( ( (Float)allTemperatures.get( i ) ).floatValue() > TEMP_LOWRANGE ) {
				return "2";
			}
		}

		float[] lowVoltages = { 11.4f, 4.75f, 3.135f };
		float[] highVoltages = { 12.96f, 5.25f, 3.465f };
		List allVoltages = getAllVoltages();
		// Only the first three readings are checked. With fewer than three, only those present are
		// compared.
		for ( int i = 0; i < allVoltages.size() && i < lowVoltages.length; i++ ) {
			float voltage = ( (Float)allVoltages.get( i ) ).floatValue();
			if ( voltage < lowVoltages[i] || voltage > highVoltages[i] ) {
				return "2";
			}
		}

		return "1";
	}

	public void refresh()
	{
		attributeRefresh();
	}

	private native int apiGetAttribute( String subID, String ctrlID, String ecID, Hashtable nameSet );
	private native int apiSetAttribute( String subID, String ctrlID, String ecID, Hashtable nameSet );
	private native int apiAction( String subID, String ctrlID, String ecID, String name, String xmlAction );

	public int getAttribute( Hashtable nameSet )
	{
		return apiGetAttribute( subID, ctrlID, ecID, nameSet );
	}

	public int setAttribute( Hashtable nameSet )
	{
		return apiSetAttribute( subID, ctrlID, ecID, nameSet );
	}

	/**
	 * A native failure that surfaces as an exception is mapped to -1.
	 */
	public int action( String name, String xmlAction )
	{
		try {
			return apiAction( subID, ctrlID, ecID, name, xmlAction );
		} catch( Exception e ) {
			return -1;
		}
	}
}
