/*
 * Stand-in for the device library pmsjni: there is no RAID hardware here. pmsjni.c forwards each
 * native method X.name(...) of com.alderia.raid.X to the static method X_name(...) below, which
 * answers from one simulated subsystem kept in memory: subsystem "0", controller "0" with battery
 * "000", enclosure "000", disks "000".."004" (80, 120, 160, 250, 500 GB; two entries in the bad
 * sector log of "002"), an optical drive "005" (pdType 1, no extents) and no logical drive at
 * first. Host_apiInitiate starts a fresh device. Logical drive ids are "000", "001", ...; extent
 * ids are the position on the disk, "000" first; "255" means none.
 *
 * A disk is pulled by hand by listing its id in the file "pulled" beside PmsDevice.class, one id a
 * line, and put back by taking it off; the file is read at each Controller_getEvents poll. A
 * pulled disk reads offline. Each logical drive with a member on it reads degraded while its RAID
 * level covers the lost members (RAID 1 and 5 one, RAID 6 its parity count, RAID 10 one per
 * mirror, RAID 50 one per axle, RAID 60 its parity count per axle), and then the lost members
 * leave it: their extents read free and drivesMapping reads "255" in their place. Otherwise it
 * reads offline and keeps them. A disk put back reads online; its logical drive keeps its state.
 *
 * Attribute names, per object type. getAttribute fills the names it knows and leaves the others;
 * setAttribute takes the names marked "settable" and any name unknown to the device (kept and
 * answered from then on); any other known name is refused.
 *   Subsystem     modelName vendor serialNumber; settable: alias
 *   Controller    adapterName vendor firmwareVersion biosVersion serialNumber memorySize (MB)
 *                 memoryType maxExtentPerDisk physicalDriveCount logicalDriveCount
 *                 firmwareImageSize (bytes of the last flashed image);
 *                 settable: alias buzzer (1/0) rebuildRate syncRate initRate migrationRate
 *                 patrolRate (0 low, 1 medium, 2 high)
 *   Battery       batteryName temperature (degrees C) voltage (V) remainingCapacity (%)
 *                 estimatedHoldTime (hours)
 *   Enclosure     enclosureName enclosureType (1 = SuperSwap 4100) fanSpeeds (RPM, "5000,4980")
 *                 temperatures (degrees C) voltages (12 V, 5 V, 3.3 V) slotCount
 *   PhysicalDrive driveModel driveSize (bytes) driveStatus (1 online, 0 pulled) pdType (0 disk, 1 optical drive) driveSN
 *                 firmwareVersion transferMode portNumber enclosureID ("255" none)
 *                 carrierIDInEnclosure NCQSupport (1/0) patrolState (0 idle, 1 running, 3 paused)
 *                 patrolProgress (%) patrolStartTime (epoch s, 0 none) patrolLoopCount
 *                 patrolErrorCount identifyState (0/1) BSLLog (XML, <BSLLogList> of <BSLLog>);
 *                 settable: writeCache (1/0). The reply always carries all of these and, for every
 *                 extent, ext<extID>:status (0 free, 1 assigned, 2 dedicated spare, 3 global
 *                 spare), ext<extID>:functionalStatus (1, 0 when pulled), ext<extID>:maintenanceStatus (0 idle,
 *                 1 sync, 2 rebuild, 3 migration, 4 init, 5 redundancy check), ext<extID>:arrayID
 *                 (logical drive, "255" none) and ext<extID>:size (bytes)
 *   LogicalDrive  driveName raidLevel (0, 1, 5, 6, 16 RAID 10, 80 RAID 50, 96 RAID 60, 10 JBOD,
 *                 8 span) driveStatus (1 functional, 2 degraded, 0 offline) driveActivity (0 idle, 1 sync, 2 rebuild,
 *                 3 migration, 4 init, 5 redundancy check) driveActivityState (0 none, 1 started,
 *                 2 rebuild aborted, 3 paused) bgaStartTime (epoch s, 0 none) syncProgress
 *                 rebuildProgress migrationProgress initProgress (%) parityCount subArrayCount
 *                 minDriveSize (bytes used per member) drivesMapping ("000,001,") capacity (bytes)
 *                 stripeSize (KB) sectorSize identifyState, plus the other create attributes as sent
 *                 (initMethod, gigabyteBoundary, ...); settable: driveName cachePolicy (0 write
 *                 back, 1 write through)
 *
 * Actions (0 = done, non-zero = does not apply) and the action XML attributes they read:
 *   Controller    logicalDriveCreateByExtent (raidLevel, arrayName, arraySize in GB with 0 = maximum,
 *                 parityCount, subArrayCount, stripeBlockSize, initMethod 4 = background init,
 *                 0/1 = none, else foreground; physicalDrive value/extent = free extents, one per
 *                 disk), playSound, ctrlRestore; binary action flash (or firmwareUpdate)
 *   LogicalDrive  logicalDriveDelete, logicalDriveActivate (an offline logical drive whose members
 *                 are all online), identifyStart/Stop, syncStart (syncKind 1 = redundancy check),
 *                 rebuildStart (physicalDrive = member extents to rebuild; of a degraded logical
 *                 drive, free or spare extents that take the lost members' places),
 *                 migrationStart or expansionStart (raidLevel, parityCount, subArrayCount,
 *                 physicalDrive = free extents to add), initStart; <sync|rebuild|migration|init>
 *                 Pause/Resume, <sync|rebuild|init>Abort, rebuildRestart
 *   PhysicalDrive patrolStart/Pause/Resume/Abort, identifyStart/Stop, removeDiskMDD
 *   Extend        extentSplit (size in bytes or with a unit "40GB", sizeGB, or offset in 512-byte
 *                 sectors = size kept by the split extent; none = halves), extentDelete (merges a
 *                 disk's free extents), extentSpare (logicalDrive: 255 global, else dedicated to
 *                 that logical drive), extentFree
 * Background activities advance 5% on each Controller_getEvents poll and then complete.
 */
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class PmsDevice
{
	static final String SUB = "0", CTRL = "0", BA = "000", EC = "000", NONE = "255";
	static final long GB = 1000000000L;
	static final int STEP = 5;
	// model, sectors, serial, firmware
	static final String[][] DISKS = {
		{ "WDC WD800JD-00LSA0", "156301488", "WD-WMAM9AB10422", "06.01D06" },
		{ "ST3120827AS", "234441648", "4MS0KQ7C", "3.42" },
		{ "Maxtor 6L160M0", "312581808", "L40A2B7H", "BANC1G10" },
		{ "ST3250820AS", "488397168", "9QE3TZ1R", "3.AAE" },
		{ "HDS725050KLA360", "976773168", "KRVN67ZAH1K5TD", "K2AOA51A" },
		{ "ATAPI DVD-RW 16X", "0", "OD-7341022", "1.02" } };
	// per activity kind: started, completed, paused, resumed, aborted; kind 6 is background init
	static final int[][] EVT = { null,
		{ 0x00120000, 0x00120001, 0x00120002, 0x00120003, 0x00120004 },
		{ 0x000F0000, 0x000F0001, 0x000F0002, 0x000F0003, 0x000F0004 },
		{ 0x000C0000, 0x000C0001, 0x000C0002, 0x000C0003, 0x000C0004 },
		{ 0x00080000, 0x00080001, 0x00080002, 0x00080003, 0x00080004 },
		{ 0x00030000, 0x00030001, 0x00030002, 0x00030003, 0x00030004 },
		{ 0x00080007, 0x00080008, 0x00080009, 0x0008000A, 0x0008000B } };
	static final String[] ACT = { "", "Synchronization", "Rebuild", "Migration", "Foreground Initialization",
		"Redundancy Check", "Background Initialization" };
	static final String[] PROGRESS = { "", "syncProgress", "rebuildProgress", "migrationProgress", "initProgress",
		"syncProgress", "initProgress" };
	static final String PD_FIXED = ",driveModel,driveSize,driveStatus,pdType,driveSN,firmwareVersion,transferMode,portNumber,"
		+ "enclosureID,carrierIDInEnclosure,NCQSupport,patrolState,patrolProgress,patrolStartTime,patrolLoopCount,"
		+ "patrolErrorCount,identifyState,BSLLog,";
	static final String LD_FIXED = ",raidLevel,driveStatus,driveActivity,driveActivityState,bgaStartTime,syncProgress,"
		+ "rebuildProgress,migrationProgress,initProgress,parityCount,subArrayCount,minDriveSize,drivesMapping,capacity,"
		+ "stripeSize,sectorSize,identifyState,";
	static final String[] VERB = { "started", "completed", "paused at ", "resumed", "aborted at " };

	static class Ext {
		Disk disk; long size; String status = "0", arrayID = NONE, maint = "0";
		Map<String,String> extra = new LinkedHashMap<>();
		Ext( Disk disk, long size ) { this.disk = disk; this.size = size; }
		String id() { return fmt( disk.exts.indexOf( this ) ); }
	}
	static class Disk { String id; long size; Map<String,String> a; List<Ext> exts = new ArrayList<>(); }
	static class Ld {
		String id; Map<String,String> a; List<Ext> members = new ArrayList<>(), rebuild = new ArrayList<>(), lost = new ArrayList<>();
		int act, progress, lastAborted, toLevel, toParity, toSubs; String state = "0";
	}

	static Map<String,String> sub, ctrl, ba, ec;
	static TreeMap<String,Disk> disks;
	static TreeMap<String,Ld> lds;
	static List<String> events;

	static { reset(); }

	static void reset()
	{
		sub = map( "modelName", "Simulated RAID Subsystem", "vendor", "Stand-in", "serialNumber", "SIM-0001", "alias", "" );
		ctrl = newCtrl();
		ba = map( "batteryName", "Battery 1", "temperature", "29.5", "voltage", "4.10", "remainingCapacity", "100",
			"estimatedHoldTime", "72" );
		ec = map( "enclosureName", "SuperSwap 4100", "enclosureType", "1", "fanSpeeds", "5000,4980",
			"temperatures", "35.5,36.0", "voltages", "12.10,5.02,3.31", "slotCount", "4" );
		disks = new TreeMap<>();
		for ( int i = 0; i < DISKS.length; i++ ) {
			Disk d = new Disk();
			d.id = fmt( i );
			d.size = Long.parseLong( DISKS[i][1] ) * 512;
			d.a = map( "driveModel", DISKS[i][0], "driveSize", "" + d.size, "driveStatus", "1", "pdType", d.size > 0 ? "0" : "1",
				"driveSN", DISKS[i][2], "firmwareVersion", DISKS[i][3], "transferMode", "SATA 3.0Gb/s",
				"portNumber", "" + ( i + 1 ), "enclosureID", i < 4 ? EC : NONE, "carrierIDInEnclosure", i < 4 ? "" + ( i + 1 ) : NONE,
				"NCQSupport", "1", "writeCache", "1", "patrolState", "0", "patrolProgress", "0", "patrolStartTime", "0",
				"patrolLoopCount", "0", "patrolErrorCount", "0", "identifyState", "0", "BSLLog", "<BSLLogList></BSLLogList>" );
			if ( d.size > 0 ) d.exts.add( new Ext( d, d.size ) );
			disks.put( d.id, d );
		}
		disks.get( "002" ).a.put( "BSLLog", "<BSLLogList><BSLLog><LBA>0x00000000012A4F38</LBA><Sectors>8</Sectors></BSLLog>"
			+ "<BSLLog><LBA>0x000000000A01C2F0</LBA><Sectors>1</Sectors></BSLLog></BSLLogList>" );
		lds = new TreeMap<>();
		events = new ArrayList<>();
	}

	static Map<String,String> newCtrl()
	{
		return map( "adapterName", "Simulated RAID Controller", "vendor", "Stand-in", "firmwareVersion", "1.0.0.12",
			"biosVersion", "1.0.0.12", "serialNumber", "SIMC-0001", "memorySize", "256", "memoryType", "DDR ECC",
			"maxExtentPerDisk", "4", "firmwareImageSize", "0", "alias", "", "buzzer", "1", "rebuildRate", "2",
			"syncRate", "1", "initRate", "1", "migrationRate", "1", "patrolRate", "0" );
	}

	// ---- Host, Subsystem
	public static synchronized int Host_apiInitiate() { reset(); return 0; }
	public static synchronized int Host_apiFinalize() { return 0; }
	public static synchronized int Host_apiDiscover( List ids ) { ids.add( SUB ); return 0; }
	public static synchronized String Host_apiGetHostOSName()
	{
		return System.getProperty( "os.name" ) + " " + System.getProperty( "os.version" );
	}
	public static synchronized String Host_getNativeLocalTime()
	{
		return new SimpleDateFormat( "yyyyMMddHHmmss" ).format( new Date() );
	}
	public static synchronized String Subsystem_apiGetUISchema( String subID ) { return "webpam.xml"; }
	public static synchronized int Subsystem_apiGetAttribute( String subID, Hashtable nameSet )
	{
		return SUB.equals( subID ) ? fill( nameSet, sub ) : -1;
	}
	public static synchronized int Subsystem_apiSetAttribute( String subID, Hashtable nameSet )
	{
		return SUB.equals( subID ) ? store( nameSet, sub, ",modelName,vendor,serialNumber," ) : -1;
	}
	public static synchronized int Subsystem_apiAction( String subID, String name, String xmlAction ) { return -1; }
	public static synchronized int Subsystem_apiDiscover( String subID, List ids )
	{
		if ( !SUB.equals( subID ) ) return -1;
		ids.add( CTRL );
		return 0;
	}

	// ---- Controller
	public static synchronized int Controller_apiGetAttribute( String subID, String ctrlID, Hashtable nameSet )
	{
		if ( !ok( subID, ctrlID ) ) return -1;
		Map<String,String> m = new LinkedHashMap<>( ctrl );
		int n = 0;
		for ( Disk d : disks.values() )
			if ( "0".equals( d.a.get( "pdType" ) ) ) n++;
		m.put( "physicalDriveCount", "" + n );
		m.put( "logicalDriveCount", "" + lds.size() );
		return fill( nameSet, m );
	}
	public static synchronized int Controller_apiSetAttribute( String subID, String ctrlID, Hashtable nameSet )
	{
		if ( !ok( subID, ctrlID ) ) return -1;
		return store( nameSet, ctrl, ",adapterName,vendor,firmwareVersion,biosVersion,serialNumber,memorySize,memoryType,"
			+ "maxExtentPerDisk,physicalDriveCount,logicalDriveCount,firmwareImageSize," );
	}
	public static synchronized int Controller_apiAction( String subID, String ctrlID, String name, String xmlAction )
	{
		if ( !ok( subID, ctrlID ) ) return -1;
		if ( "logicalDriveCreateByExtent".equals( name ) ) return createLd( xmlAction );
		if ( "playSound".equals( name ) ) return 0;
		if ( "ctrlRestore".equals( name ) ) {
			Map<String,String> m = newCtrl();
			m.put( "firmwareVersion", ctrl.get( "firmwareVersion" ) );
			m.put( "biosVersion", ctrl.get( "biosVersion" ) );
			m.put( "firmwareImageSize", ctrl.get( "firmwareImageSize" ) );
			ctrl = m;
			return 0;
		}
		return -1;
	}
	public static synchronized int Controller_apiBinaryAction( String subID, String ctrlID, String name, byte[] buf )
	{
		if ( !ok( subID, ctrlID ) || !( "flash".equals( name ) || "firmwareUpdate".equals( name ) ) ) return -1;
		if ( buf == null || buf.length == 0 ) return 1;
		String[] v = ctrl.get( "firmwareVersion" ).split( "\\." );
		v[v.length - 1] = "" + ( toInt( v[v.length - 1], 0 ) + 1 );
		ctrl.put( "firmwareVersion", String.join( ".", v ) );
		ctrl.put( "firmwareImageSize", "" + buf.length );
		return 0;
	}
	public static synchronized int Controller_apiDiscover( String subID, String ctrlID, String type, List ids )
	{
		if ( !ok( subID, ctrlID ) ) return -1;
		if ( "BA".equals( type ) ) ids.add( BA );
		else if ( "EC".equals( type ) ) ids.add( EC );
		else if ( "PD".equals( type ) ) ids.addAll( disks.keySet() );
		else if ( "LD".equals( type ) ) ids.addAll( lds.keySet() );
		else if ( !"DA".equals( type ) ) return -1;
		return 0;
	}
	public static synchronized String Controller_getEvents( String subID, String ctrlID )
	{
		if ( !ok( subID, ctrlID ) ) return "";
		pull();
		tick();
		if ( events.isEmpty() ) return "";
		StringBuilder out = new StringBuilder( "<events>" );
		for ( String e : events ) out.append( e );
		events.clear();
		return out.append( "</events>" ).toString();
	}

	// ---- PhysicalDrive, Extend
	public static synchronized int PhysicalDrive_apiGetAttribute( String subID, String ctrlID, String pdID, Hashtable nameSet )
	{
		Disk d = disk( subID, ctrlID, pdID );
		if ( d == null ) return -1;
		nameSet.putAll( d.a );
		for ( Ext e : d.exts ) {
			Map<String,String> m = new LinkedHashMap<>( e.extra );
			m.putAll( map( "status", e.status, "functionalStatus", d.a.get( "driveStatus" ), "maintenanceStatus", e.maint, "arrayID", e.arrayID,
				"size", "" + e.size ) );
			for ( String k : m.keySet() ) nameSet.put( "ext" + e.id() + ":" + k, m.get( k ) );
		}
		return 0;
	}
	public static synchronized int PhysicalDrive_apiSetAttribute( String subID, String ctrlID, String pdID, Hashtable nameSet )
	{
		Disk d = disk( subID, ctrlID, pdID );
		return d == null ? -1 : store( nameSet, d.a, PD_FIXED );
	}
	public static synchronized int PhysicalDrive_apiAction( String subID, String ctrlID, String pdID, String name, String xmlAction )
	{
		Disk d = disk( subID, ctrlID, pdID );
		if ( d == null || name == null ) return -1;
		String state = d.a.get( "patrolState" );
		if ( name.startsWith( "patrol" ) ) {
			int p = toInt( d.a.get( "patrolProgress" ), 0 );
			if ( "patrolStart".equals( name ) && "0".equals( state ) && "1".equals( d.a.get( "driveStatus" ) ) ) {
				d.a.putAll( map( "patrolState", "1", "patrolProgress", "0", "patrolStartTime", "" + now() ) );
				patrolEvent( d, 0, 0 );
			} else if ( "patrolPause".equals( name ) && "1".equals( state ) ) {
				d.a.put( "patrolState", "3" );
				patrolEvent( d, 2, p );
			} else if ( "patrolResume".equals( name ) && "3".equals( state ) ) {
				d.a.put( "patrolState", "1" );
				patrolEvent( d, 3, p );
			} else if ( "patrolAbort".equals( name ) && ( "1".equals( state ) || "3".equals( state ) ) ) {
				d.a.putAll( map( "patrolState", "0", "patrolProgress", "0", "patrolStartTime", "0" ) );
				patrolEvent( d, 4, p );
			} else return 1;
			return 0;
		}
		if ( "identifyStart".equals( name ) || "identifyStop".equals( name ) ) return identify( d.a, name );
		if ( "removeDiskMDD".equals( name ) ) {
			for ( Ext e : d.exts )
				if ( lds.containsKey( e.arrayID ) ) return 1;
			d.exts.clear();
			d.exts.add( new Ext( d, d.size ) );
			return 0;
		}
		return -1;
	}
	public static synchronized int PhysicalDrive_apiDiscover( String subID, String ctrlID, String pdID, List ids )
	{
		Disk d = disk( subID, ctrlID, pdID );
		if ( d == null ) return -1;
		for ( Ext e : d.exts ) ids.add( e.id() );
		return 0;
	}
	public static synchronized int Extend_apiSetAttribute( String subID, String ctrlID, String pdID, String extID, Hashtable nameSet )
	{
		Ext e = ext( subID, ctrlID, pdID, extID );
		return e == null ? -1 : store( nameSet, e.extra, ",status,functionalStatus,maintenanceStatus,arrayID,size," );
	}
	public static synchronized int Extend_apiAction( String subID, String ctrlID, String pdID, String extID, String name, String xmlAction )
	{
		Ext e = ext( subID, ctrlID, pdID, extID );
		if ( e == null || name == null ) return -1;
		Disk d = e.disk;
		Xml x = parse( xmlAction );
		if ( x == null ) return -1;
		if ( "extentSplit".equals( name ) ) {
			if ( !"0".equals( e.status ) || d.exts.size() >= maxExt() ) return 1;
			long keep;
			if ( x.a.get( "offset" ) != null ) keep = toLong( x.a.get( "offset" ), 0 ) * 512;
			else if ( x.a.get( "size" ) != null ) keep = e.size - bytes( x.a.get( "size" ) );
			else if ( x.a.get( "sizeGB" ) != null ) keep = e.size - bytes( x.a.get( "sizeGB" ) + "GB" );
			else keep = e.size / 2;
			keep = keep / 512 * 512;
			if ( keep <= 0 || keep >= e.size ) return 1;
			split( e, keep );
			return 0;
		}
		if ( "extentDelete".equals( name ) ) {
			if ( d.exts.size() < 2 ) return 1;
			for ( Ext o : d.exts )
				if ( !"0".equals( o.status ) ) return 1;
			d.exts.clear();
			d.exts.add( new Ext( d, d.size ) );
			return 0;
		}
		if ( "extentSpare".equals( name ) ) {
			String ldID = x.a.get( "logicalDrive" );
			if ( !"0".equals( e.status ) ) return 1;
			if ( ldID == null || ldID.length() == 0 || NONE.equals( ldID ) ) {
				e.status = "3";
				return 0;
			}
			Ld l = lds.get( ldID );
			if ( l == null || e.size < toLong( l.a.get( "minDriveSize" ), 0 ) ) return 1;
			for ( Ext m : l.members )
				if ( m.disk == d ) return 1;
			e.status = "2";
			e.arrayID = l.id;
			return 0;
		}
		if ( "extentFree".equals( name ) ) {
			if ( !"2".equals( e.status ) && !"3".equals( e.status ) ) return 1;
			e.status = "0";
			e.arrayID = NONE;
			return 0;
		}
		return -1;
	}

	// ---- LogicalDrive
	public static synchronized int LogicalDrive_apiGetAttribute( String subID, String ctrlID, String ldID, Hashtable nameSet )
	{
		Ld l = ld( subID, ctrlID, ldID );
		return l == null ? -1 : fill( nameSet, ldAttrs( l ) );
	}
	public static synchronized int LogicalDrive_apiSetAttribute( String subID, String ctrlID, String ldID, Hashtable nameSet )
	{
		Ld l = ld( subID, ctrlID, ldID );
		if ( l == null ) return -1;
		String cache = l.a.get( "cachePolicy" );
		int rtn = store( nameSet, l.a, LD_FIXED );
		String now = l.a.get( "cachePolicy" );
		if ( rtn == 0 && !now.equals( cache ) )
			event( 0x00090006, l, "Cache write mode of logical drive \"" + l.a.get( "driveName" ) + "\" is changed to "
				+ ( "0".equals( now ) ? "write back" : "1".equals( now ) ? "write through" : "by pass" ), num( l.id ), now );
		return rtn;
	}
	public static synchronized int LogicalDrive_apiAction( String subID, String ctrlID, String ldID, String name, String xmlAction )
	{
		Ld l = ld( subID, ctrlID, ldID );
		if ( l == null || name == null ) return -1;
		String ldName = l.a.get( "driveName" );
		if ( "logicalDriveDelete".equals( name ) ) {
			for ( Disk d : disks.values() )
				for ( Ext e : d.exts )
					if ( l.id.equals( e.arrayID ) ) {
						e.status = "0";
						e.arrayID = NONE;
						e.maint = "0";
					}
			lds.remove( l.id );
			event( 0x00090001, l, "Logical drive \"" + ldName + "\" deleted", num( l.id ) );
			return 0;
		}
		if ( "identifyStart".equals( name ) || "identifyStop".equals( name ) ) return identify( l.a, name );
		if ( "logicalDriveActivate".equals( name ) ) {
			if ( !"0".equals( l.a.get( "driveStatus" ) ) ) return 1;
			for ( Ext e : l.members )
				if ( l.id.equals( e.arrayID ) && !"1".equals( e.disk.a.get( "driveStatus" ) ) ) return 1;
			for ( Ext e : l.members )
				if ( l.id.equals( e.arrayID ) ) l.lost.remove( e );
			l.a.put( "driveStatus", l.lost.isEmpty() ? "1" : "2" );
			event( 0x00090002, l, "Logical drive \"" + ldName + "\" goes online", num( l.id ) );
			return 0;
		}
		String[] ops = { "Start", "Pause", "Resume", "Abort", "Restart" };
		int op = -1;
		String base = "";
		for ( int i = 0; i < ops.length; i++ )
			if ( name.endsWith( ops[i] ) ) {
				op = i;
				base = name.substring( 0, name.length() - ops[i].length() );
			}
		int[] kinds = "sync".equals( base ) ? new int[] { 1, 5 } : "rebuild".equals( base ) ? new int[] { 2 }
			: "migration".equals( base ) || "expansion".equals( base ) ? new int[] { 3 } : "init".equals( base ) ? new int[] { 4, 6 } : null;
		if ( kinds == null ) return -1;
		boolean mine = false;
		for ( int k : kinds ) mine |= l.act == k;
		switch ( op ) {
		case 0: return startActivity( l, base, parse( xmlAction ) );
		case 1:
			if ( !mine || !"1".equals( l.state ) ) return 1;
			l.state = "3";
			ldEvent( l, 2 );
			return 0;
		case 2:
			if ( !mine || !"3".equals( l.state ) ) return 1;
			l.state = "1";
			ldEvent( l, 3 );
			return 0;
		case 3:
			if ( !mine || l.act == 3 ) return 1;
			finish( l, 4 );
			return 0;
		case 4:
			if ( l.act != 0 || l.lastAborted != 2 || kinds[0] != 2 || l.rebuild.isEmpty() ) return 1;
			start( l, 2 );
			events.remove( events.size() - 1 );
			event( 0x000F000B, l, "Rebuild on logical drive \"" + ldName + "\" restart", num( l.id ), 0, 0, 0, 0 );
			return 0;
		}
		return -1;
	}

	// ---- Battery, Enclosure
	public static synchronized int Battery_apiGetAttribute( String subID, String ctrlID, String baID, Hashtable nameSet )
	{
		return ok( subID, ctrlID ) && BA.equals( baID ) ? fill( nameSet, ba ) : -1;
	}
	public static synchronized int Battery_apiSetAttribute( String subID, String ctrlID, String baID, Hashtable nameSet )
	{
		return ok( subID, ctrlID ) && BA.equals( baID ) ? store( nameSet, ba, ",batteryName,temperature,voltage,remainingCapacity,estimatedHoldTime," ) : -1;
	}
	public static synchronized int Battery_apiAction( String subID, String ctrlID, String baID, String name, String xmlAction ) { return -1; }
	public static synchronized int Enclosure_apiGetAttribute( String subID, String ctrlID, String ecID, Hashtable nameSet )
	{
		return ok( subID, ctrlID ) && EC.equals( ecID ) ? fill( nameSet, ec ) : -1;
	}
	public static synchronized int Enclosure_apiSetAttribute( String subID, String ctrlID, String ecID, Hashtable nameSet )
	{
		return ok( subID, ctrlID ) && EC.equals( ecID ) ? store( nameSet, ec, ",enclosureName,enclosureType,fanSpeeds,temperatures,voltages,slotCount," ) : -1;
	}
	public static synchronized int Enclosure_apiAction( String subID, String ctrlID, String ecID, String name, String xmlAction ) { return -1; }

	// ---- logical drive creation and background activities
	static int createLd( String xml )
	{
		Xml x = parse( xml );
		if ( x == null ) return -1;
		int level = toInt( x.a.remove( "raidLevel" ), -1 );
		int parity = level == 6 || level == 96 ? toInt( x.a.remove( "parityCount" ), 2 ) : 0;
		int subs = level == 80 || level == 96 ? toInt( x.a.remove( "subArrayCount" ), 2 ) : 1;
		List<Ext> exts = pick( x, null );
		if ( exts == null || !valid( level, exts.size(), parity, subs ) ) return 1;
		long per = Long.MAX_VALUE;
		for ( Ext e : exts ) per = Math.min( per, e.size );
		double gb = toDouble( x.a.remove( "arraySize" ), 0 );
		if ( gb > 0 && level != 10 && level != 8 ) {
			long data = capacity( level, exts.size(), 1, parity, subs, exts );
			long want = ( ( (long)( gb * GB ) + data - 1 ) / data + 511 ) / 512 * 512;
			per = Math.min( per, want );
		}
		Ld l = new Ld();
		for ( int i = 0; l.id == null; i++ )
			if ( !lds.containsKey( fmt( i ) ) ) l.id = fmt( i );
		String name = x.a.remove( "arrayName" );
		for ( int i = 1; name == null || name.trim().length() == 0; i++ )
			if ( !names().contains( "Logical Drive " + i ) ) name = "Logical Drive " + i;
		String stripe = x.a.remove( "stripeBlockSize" );
		l.a = map( "driveName", name, "raidLevel", "" + level, "driveStatus", "1", "parityCount", "" + parity,
			"subArrayCount", "" + subs, "minDriveSize", "" + per, "capacity", "", "stripeSize", stripe == null ? "64" : stripe,
			"sectorSize", "512", "cachePolicy", "0", "identifyState", "0", "bgaStartTime", "0" );
		for ( String k : x.a.keySet() )
			if ( !l.a.containsKey( k ) || ( ( "sectorSize".equals( k ) || "cachePolicy".equals( k ) ) && x.a.get( k ).length() > 0 ) )
				l.a.put( k, x.a.get( k ) );
		assign( l, exts, per );
		l.a.put( "capacity", "" + capacity( level, exts.size(), per, parity, subs, exts ) );
		lds.put( l.id, l );
		event( 0x00090000, l, "Logical drive \"" + name + "\" created", num( l.id ) );
		String init = l.a.get( "initMethod" );
		if ( init != null && !"".equals( init ) && !"0".equals( init ) && !"1".equals( init ) && level != 10 && level != 8 )
			start( l, "4".equals( init ) ? 6 : 4 );
		return 0;
	}

	static int startActivity( Ld l, String base, Xml x )
	{
		int level = toInt( l.a.get( "raidLevel" ), -1 );
		boolean redundant = level != 0 && level != 10 && level != 8, degraded = !l.lost.isEmpty();
		String status = l.a.get( "driveStatus" );
		if ( x == null || l.act != 0 || !( "1".equals( status ) || "rebuild".equals( base ) && "2".equals( status ) ) ) return 1;
		if ( "sync".equals( base ) ) {
			if ( !redundant ) return 1;
			start( l, "1".equals( x.a.get( "syncKind" ) ) ? 5 : 1 );
		} else if ( "rebuild".equals( base ) ) {
			if ( !redundant || x.drives.isEmpty() || degraded && x.drives.size() > l.lost.size() ) return 1;
			List<Ext> targets = new ArrayList<>();
			Set<Disk> used = new HashSet<>();
			for ( Ext m : l.members )
				if ( !l.lost.contains( m ) ) used.add( m.disk );
			for ( String[] pd : x.drives ) {
				Ext e = ext( SUB, CTRL, pd[0], pd[1] );
				if ( e == null || ( degraded ? !fits( l, e ) || !used.add( e.disk ) : !l.members.contains( e ) ) ) return 1;
				targets.add( e );
			}
			if ( degraded )
				for ( Ext e : targets ) l.members.set( l.members.indexOf( l.lost.remove( 0 ) ), e );
			assign( l, targets, toLong( l.a.get( "minDriveSize" ), 0 ) );
			l.rebuild = targets;
			start( l, 2 );
		} else if ( "init".equals( base ) ) {
			if ( level == 10 || level == 8 ) return 1;
			start( l, 4 );
		} else {
			int to = toInt( x.a.get( "raidLevel" ), level );
			int parity = to == 6 || to == 96 ? toInt( x.a.get( "parityCount" ), 2 ) : 0;
			int subs = to == 80 || to == 96 ? toInt( x.a.get( "subArrayCount" ), 2 ) : 1;
			List<Ext> exts = pick( x, l );
			if ( exts == null || !valid( to, l.members.size() + exts.size(), parity, subs )
				|| ( to == level && exts.isEmpty() && parity == toInt( l.a.get( "parityCount" ), 0 ) ) ) return 1;
			l.toLevel = to;
			l.toParity = parity;
			l.toSubs = subs;
			assign( l, exts, toLong( l.a.get( "minDriveSize" ), 0 ) );
			start( l, 3 );
		}
		return 0;
	}

	// the free extents named by the physicalDrive entries, one per disk and none on a disk of ld
	static List<Ext> pick( Xml x, Ld ld )
	{
		List<Ext> exts = new ArrayList<>();
		Set<Disk> used = new HashSet<>();
		if ( ld != null )
			for ( Ext e : ld.members ) used.add( e.disk );
		long min = ld == null ? 0 : toLong( ld.a.get( "minDriveSize" ), 0 );
		for ( String[] pd : x.drives ) {
			Ext e = ext( SUB, CTRL, pd[0], pd[1] );
			if ( e == null || !"0".equals( e.status ) || e.size < min || !used.add( e.disk ) ) return null;
			exts.add( e );
		}
		return exts;
	}

	// members use per bytes of their extent; the rest is split off as a free extent when the disk has room
	static void assign( Ld l, List<Ext> exts, long per )
	{
		int level = toInt( l.a.get( "raidLevel" ), -1 );
		for ( Ext e : exts ) {
			if ( level != 10 && level != 8 && e.size > per && e.disk.exts.size() < maxExt() ) split( e, per );
			e.status = "1";
			e.arrayID = l.id;
			if ( !l.members.contains( e ) ) l.members.add( e );
		}
	}

	// a free extent, a global spare or a spare dedicated to l, large enough, on an online disk
	static boolean fits( Ld l, Ext e )
	{
		return ( "0".equals( e.status ) || "3".equals( e.status ) || "2".equals( e.status ) && l.id.equals( e.arrayID ) )
			&& e.size >= toLong( l.a.get( "minDriveSize" ), 0 ) && "1".equals( e.disk.a.get( "driveStatus" ) );
	}

	static void start( Ld l, int kind )
	{
		l.act = kind;
		l.state = "1";
		l.progress = 0;
		l.a.put( "bgaStartTime", "" + now() );
		setMaint( l );
		ldEvent( l, 0 );
	}

	// which: 1 completed, 4 aborted
	static void finish( Ld l, int which )
	{
		int kind = l.act;
		ldEvent( l, which );
		if ( kind == 3 && which == 1 ) {
			l.a.putAll( map( "raidLevel", "" + l.toLevel, "parityCount", "" + l.toParity, "subArrayCount", "" + l.toSubs ) );
			l.a.put( "capacity", "" + capacity( l.toLevel, l.members.size(), toLong( l.a.get( "minDriveSize" ), 0 ),
				l.toParity, l.toSubs, l.members ) );
		}
		if ( kind == 2 && which == 1 && l.lost.isEmpty() ) l.a.put( "driveStatus", "1" );
		l.lastAborted = which == 4 ? kind : 0;
		l.act = 0;
		l.state = which == 4 && kind == 2 ? "2" : "0";
		l.progress = 0;
		l.a.put( "bgaStartTime", "0" );
		setMaint( l );
	}

	static void setMaint( Ld l )
	{
		String m = l.act == 6 ? "4" : "" + l.act;
		for ( Ext e : l.members )
			if ( !l.lost.contains( e ) ) e.maint = l.act == 2 && !l.rebuild.contains( e ) ? "0" : m;
	}

	static void tick()
	{
		for ( Ld l : new ArrayList<>( lds.values() ) )
			if ( l.act > 0 && "1".equals( l.state ) && ( l.progress += STEP ) >= 100 ) {
				l.progress = 100;
				finish( l, 1 );
			}
		for ( Disk d : disks.values() )
			if ( "1".equals( d.a.get( "patrolState" ) ) ) {
				int p = toInt( d.a.get( "patrolProgress" ), 0 ) + STEP;
				d.a.put( "patrolProgress", "" + Math.min( p, 100 ) );
				if ( p >= 100 ) {
					patrolEvent( d, 1, 100 );
					d.a.putAll( map( "patrolState", "0", "patrolProgress", "0", "patrolStartTime", "0",
						"patrolLoopCount", "" + ( toInt( d.a.get( "patrolLoopCount" ), 0 ) + 1 ) ) );
				}
			}
	}

	// the disks listed in the file "pulled" beside this class read offline, the others online
	static void pull()
	{
		Set<String> ids = new HashSet<>();
		try {
			File f = new File( new File( PmsDevice.class.getProtectionDomain().getCodeSource().getLocation().toURI() ), "pulled" );
			if ( f.exists() )
				for ( String s : Files.readAllLines( f.toPath() ) ) ids.add( s.trim() );
		} catch ( Exception e ) {
			return;
		}
		for ( Disk d : disks.values() ) {
			boolean out = ids.contains( d.id );
			if ( out != "1".equals( d.a.get( "driveStatus" ) ) ) continue;
			d.a.put( "driveStatus", out ? "0" : "1" );
			event( out ? 0x000D000B : 0x000D000A, null, "Disk " + ( num( d.id ) + 1 ) + ( out ? " unplugged" : " plugged in" ), num( d.id ) );
			if ( out )
				for ( Ld l : lds.values() ) lose( l, d );
		}
	}

	static void lose( Ld l, Disk d )
	{
		for ( Ext e : l.members )
			if ( e.disk == d && l.id.equals( e.arrayID ) && !l.lost.contains( e ) ) l.lost.add( e );
		String was = l.a.get( "driveStatus" );
		if ( "0".equals( was ) || l.lost.isEmpty() ) return;
		boolean degraded = covers( l );
		if ( degraded )
			for ( Ext e : l.lost ) {
				e.status = "0";
				e.arrayID = NONE;
				e.maint = "0";
			}
		l.a.put( "driveStatus", degraded ? "2" : "0" );
		if ( !was.equals( l.a.get( "driveStatus" ) ) )
			event( degraded ? 0x0009000D : 0x00090003, l, "Logical drive \"" + l.a.get( "driveName" ) + "\" goes "
				+ ( degraded ? "degrade" : "offline" ), num( l.id ) );
	}

	static boolean covers( Ld l )
	{
		int level = toInt( l.a.get( "raidLevel" ), -1 ), n = l.members.size();
		int groups = level == 16 ? n / 2 : level == 80 || level == 96 ? toInt( l.a.get( "subArrayCount" ), 1 ) : 1;
		int most = level == 6 || level == 96 ? toInt( l.a.get( "parityCount" ), 2 ) : level == 1 || level == 5 || level == 16
			|| level == 80 ? 1 : 0;
		int[] lost = new int[groups];
		for ( Ext e : l.lost )
			if ( ++lost[l.members.indexOf( e ) * groups / n] > most ) return false;
		return true;
	}

	static boolean valid( int level, int n, int parity, int subs )
	{
		switch ( level ) {
		case 0: case 8: case 10: return n >= 1;
		case 1: return n == 2;
		case 5: return n >= 3;
		case 6: return parity >= 2 && n >= 3 && n > parity;
		case 16: return n >= 4 && n % 2 == 0;
		case 80: return subs >= 2 && n % subs == 0 && n / subs >= 3;
		case 96: return subs >= 2 && n % subs == 0 && n / subs >= 4;
		}
		return false;
	}

	static long capacity( int level, int n, long per, int parity, int subs, List<Ext> exts )
	{
		switch ( level ) {
		case 0: return per * n;
		case 1: case 16: return per * ( n / 2 );
		case 5: return per * ( n - 1 );
		case 6: return per * ( n - parity );
		case 80: return per * ( n - subs );
		case 96: return per * ( n - 2 * subs );
		}
		long sum = 0;
		for ( Ext e : exts ) sum += e.size;
		return sum;
	}

	static Map<String,String> ldAttrs( Ld l )
	{
		Map<String,String> m = new LinkedHashMap<>( l.a );
		m.put( "driveActivity", l.act == 6 ? "4" : "" + l.act );
		m.put( "driveActivityState", l.state );
		for ( int i = 1; i < PROGRESS.length; i++ ) m.put( PROGRESS[i], "0" );
		if ( l.act > 0 ) m.put( PROGRESS[l.act], "" + l.progress );
		StringBuilder mapping = new StringBuilder();
		for ( Ext e : l.members ) mapping.append( l.lost.contains( e ) ? NONE : e.disk.id ).append( ',' );
		m.put( "drivesMapping", mapping.toString() );
		return m;
	}

	// ---- events
	static void ldEvent( Ld l, int which )
	{
		String info = ACT[l.act] + " on logical drive \"" + l.a.get( "driveName" ) + "\" " + VERB[which]
			+ ( which == 2 || which == 4 ? l.progress + "%" : "" );
		event( EVT[l.act][which], l, info, num( l.id ), 0, l.progress, 0, l.progress );
	}

	static void patrolEvent( Disk d, int which, int progress )
	{
		String info = "Media patrol on disk " + ( num( d.id ) + 1 ) + " " + VERB[which] + ( which == 2 || which == 4 ? progress + "%" : "" );
		event( 0x000B0000 + which, null, info, num( d.id ), progress, progress );
	}

	static void event( int id, Ld l, String info, Object... params )
	{
		StringBuilder e = new StringBuilder( "<event><timeStamp>" + now() + "</timeStamp><id>" + id + "</id><severity>0</severity>" );
		e.append( "<arrayName>" ).append( esc( l == null ? "" : l.a.get( "driveName" ) ) ).append( "</arrayName>" );
		e.append( "<info>" ).append( esc( info ) ).append( "</info>" );
		for ( Object p : params ) e.append( "<parameter value=\"" ).append( esc( "" + p ) ).append( "\"/>" );
		events.add( e.append( "</event>" ).toString() );
	}

	// ---- helpers
	static class Xml { Map<String,String> a = new LinkedHashMap<>(); List<String[]> drives = new ArrayList<>(); }

	static Xml parse( String xml )
	{
		Xml x = new Xml();
		if ( xml == null || xml.trim().length() == 0 ) return x;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
			NodeList nl = f.newDocumentBuilder().parse( new InputSource( new StringReader( xml ) ) ).getElementsByTagName( "attribute" );
			for ( int i = 0; i < nl.getLength(); i++ ) {
				Element el = (Element)nl.item( i );
				if ( "physicalDrive".equals( el.getAttribute( "name" ) ) ) {
					String extID = el.getAttribute( "extent" );
					x.drives.add( new String[] { el.getAttribute( "value" ), extID.length() == 0 ? "000" : extID } );
				} else x.a.put( el.getAttribute( "name" ), el.getAttribute( "value" ).trim() );
			}
			return x;
		} catch ( Exception e ) {
			return null;
		}
	}

	static void split( Ext e, long keep )
	{
		Ext rest = new Ext( e.disk, e.size - keep );
		e.size = keep;
		e.disk.exts.add( e.disk.exts.indexOf( e ) + 1, rest );
	}

	static int identify( Map<String,String> a, String name )
	{
		boolean on = "identifyStart".equals( name );
		if ( !( on ? "0" : "1" ).equals( a.get( "identifyState" ) ) ) return 1;
		a.put( "identifyState", on ? "1" : "0" );
		return 0;
	}

	static int fill( Hashtable nameSet, Map<String,String> m )
	{
		for ( Object k : new ArrayList<Object>( nameSet.keySet() ) )
			if ( m.get( k ) != null ) nameSet.put( k, m.get( k ) );
		return 0;
	}

	// stores nameSet into target, unless it names a read-only attribute (",a,b,")
	static int store( Hashtable nameSet, Map<String,String> target, String fixed )
	{
		for ( Object k : nameSet.keySet() )
			if ( fixed.contains( "," + k + "," ) ) return 1;
		for ( Object k : nameSet.keySet() ) target.put( "" + k, "" + nameSet.get( k ) );
		return 0;
	}

	static boolean ok( String subID, String ctrlID ) { return SUB.equals( subID ) && CTRL.equals( ctrlID ); }

	static Disk disk( String subID, String ctrlID, String pdID ) { return ok( subID, ctrlID ) ? disks.get( pdID ) : null; }

	static Ld ld( String subID, String ctrlID, String ldID ) { return ok( subID, ctrlID ) ? lds.get( ldID ) : null; }

	static Ext ext( String subID, String ctrlID, String pdID, String extID )
	{
		Disk d = disk( subID, ctrlID, pdID );
		int i = toInt( extID, -1 );
		return d == null || i < 0 || i >= d.exts.size() || !fmt( i ).equals( extID ) ? null : d.exts.get( i );
	}

	static Set<String> names()
	{
		Set<String> s = new HashSet<>();
		for ( Ld l : lds.values() ) s.add( l.a.get( "driveName" ) );
		return s;
	}

	static int maxExt() { return toInt( ctrl.get( "maxExtentPerDisk" ), 1 ); }

	static long bytes( String s )
	{
		s = s.trim().toUpperCase();
		String[] units = { "TB", "GB", "MB", "KB", "B" };
		long[] mul = { 1000 * GB, GB, 1000000, 1000, 1 };
		for ( int i = 0; i < units.length; i++ )
			if ( s.endsWith( units[i] ) )
				return (long)( toDouble( s.substring( 0, s.length() - units[i].length() ), -1 ) * mul[i] );
		return (long)toDouble( s, -1 );
	}

	static Map<String,String> map( String... kv )
	{
		Map<String,String> m = new LinkedHashMap<>();
		for ( int i = 0; i < kv.length; i += 2 ) m.put( kv[i], kv[i + 1] );
		return m;
	}

	static String fmt( int i ) { return String.format( "%03d", i ); }

	static int num( String id ) { return toInt( id, 0 ); }

	static long now() { return System.currentTimeMillis() / 1000; }

	static String esc( String s )
	{
		return s == null ? "" : s.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" ).replace( "\"", "&quot;" );
	}

	static int toInt( String s, int def )
	{
		try { return Integer.parseInt( s.trim() ); } catch ( Exception e ) { return def; }
	}

	static long toLong( String s, long def )
	{
		try { return Long.parseLong( s.trim() ); } catch ( Exception e ) { return def; }
	}

	static double toDouble( String s, double def )
	{
		try { return Double.parseDouble( s.trim() ); } catch ( Exception e ) { return def; }
	}
}
