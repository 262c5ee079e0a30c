/*
 * Represents one row of the scheduleData table: when an action runs (run type plus minute, hour,
 * week, day, month and year fields), which RAID object it targets, and an XML payload for that
 * action. Instance methods load, update, insert or delete the row through a JNDI-located
 * DataSource. On failure they put a message in errorMsg and return false, while the static finders
 * and removers throw SQLException instead. getAttribute turns the numeric fields into display
 * text. The XML helpers parse actionXML, so they give useful results only after actionXML has been
 * set, by load, a finder or setActionXML.
 */
package com.alderia.shasta.dba;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class ScheduleData {
	/**
	 * -1 means "not yet stored or loaded"; store and remove use this as the WHERE key, so they
	 * only affect a real row after load, loadByObjectActName or create has set it.
	 */
	private int scheduleID = -1;
	private int runType    = 0;
	/**
	 * For minute through year, -1 is the "unset" marker that getAttribute shows as "None".
	 */
	private int minute     = -1;
	private int hour       = -1;
	private int week       = -1;
	private int day        = -1;
	private int month      = -1;
	private int year       = -1;
	private String sn = null;
	private String raidObject     = null;
	private String actionName     = null;
	private String actionXML      = null;
	/**
	 * Holds the text of the most recent failure; it is only ever overwritten, never cleared on
	 * success, so it is meaningful only right after a method reports failure.
	 */
	private String errorMsg       = null;


	/**
	 * Maps an attribute name to display text; unknown names give null. Only runType -1/0/1 have
	 * labels; any other runType also gives null.
	 */
	public String getAttribute(String attribute){
		if( "runType".equals(attribute) ){
			if( runType == -1 )
				return "Disable";
			if( runType == 0 )
				return "Once";
			if( runType == 1 )
				return "Period";
			return null;
		}else if( "minute".equals(attribute) ){
			if( minute ==-1 )
				return "None";
			return Integer.toString(minute);
		}else if( "hour".equals(attribute) ){
			if( hour ==-1 )
				return "None";
			return Integer.toString(hour);
		}else if( "week".equals(attribute) ){
			if( week ==-1 )
				return "None";
			String[] WEEKs = new String[]{
				"Sunday",    "Monday",   "Tuesday", "Wednesday", "Thursday",
				"Friday",    "Saturday"
			};
			// week is 1-based: 1 gives "Sunday" and 7 gives "Saturday"; values other than -1
			// outside 1..7 index past the array.
			return WEEKs[week-1];
		}else if( "day".equals(attribute) ){
			if( day ==-1 )
				return "None";
			//format "*st" "*nd" "*rd" "*th"
			String numTail = "th";
			int mod = day % 10;
			// The 11..13 check must come before the last-digit checks: 11 gives "11th" rather than
			// "11st", while 21 gives "21st", 22 "22nd" and 3 "3rd".
			if( day % 100 >= 11 && day % 100 <= 13 )
				numTail = "th";
			else if( mod == 1 ) 
				numTail = "st";
			else if( mod == 2 )
				numTail = "nd";
			else if( mod == 3 )
				numTail = "rd";
			return new StringBuffer().append(day).append(numTail).toString();
		}else if( "month".equals(attribute) ){
			if( month ==-1 )
				return "None";
			String[] MONTHs = new String[]{
				"January", "February", "March",    "April", "May",
				"June",    "July",     "August",   "September", 
				"October", "November", "December"
			};
			// Unlike week, month is used as a 0-based index: 0 gives "January" and 11 gives
			// "December".
			return MONTHs[month];
		}else if( "year".equals(attribute) ){
			if( year ==-1 )
				return "None";
			return Integer.toString(year);
		}else if( "actionName".equals(attribute) ){
			if( "expansionStart".equals(actionName) )
				return "Expansion";
			else if ( "migrationStart".equals(actionName) )
				return "Migration";
			else if ( "rebuildStart".equals(actionName) )
				return "Rebuild";
			else if ( "syncStart".equals(actionName) ){
				// The "syncStart" label depends on the XML payload; a null result (no syncKind
				// entry, or a parse failure recorded in errorMsg) falls to "Synchronization".
				String syncKind = getSyncKindXML();
				if( "1".equals(syncKind) )
					return "Redundancy Check";
				else
					return "Synchronization";
			}else if ( "initStart".equals(actionName) )
				return "Initialization";
			else if ( "patrolStart".equals(actionName) )
				return "Media Patrol";
			else
				return actionName;
		}else if( "raidObject".equals(attribute) ){
			return raidObject;
		}else if( "sn".equals(attribute) ){
			return sn;
		}
		// Reached for any attribute name not matched above.
		return null;
	}

	public int getScheduleID() {
		return scheduleID;
	}

	/**
	 * Private because only findAll and the other finders set the ID on freshly built objects;
	 * callers get a new ID through create.
	 */
	private void setScheduleID(int scheduleID) {
		this.scheduleID = scheduleID;
	}

	public int getRunType() {
		return runType;
	}

	public void setRunType(int runType) {
		this.runType = runType;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public String getSN() {
		return sn;
	}

	public void setSN(String sn) {
		this.sn = sn;
	}

	public String getRaidObject() {
		return raidObject;
	}

	public void setRaidObject(String raidObject) {
		this.raidObject = raidObject;
	}

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public String getActionXML() {
		return actionXML;
	}

	public void setActionXML(String actionXML) {
		this.actionXML = actionXML;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	/**
	 * Expects a root element whose "attribute" children carry name/value pairs, and returns the
	 * value of the first child named "syncKind", or null if there is none. For example, a child
	 * with name="syncKind" and value="1" yields "1".
	 */
	public String getSyncKindXML(){
		Element rootTag = null;
		try {
			// A null actionXML throws NullPointerException here, which the catch below turns into
			// an errorMsg entry and a null result. getBytes uses the platform default charset.
			ByteArrayInputStream inActXML = new ByteArrayInputStream(actionXML.getBytes());
			SAXBuilder builder = new SAXBuilder();
			builder.setIgnoringElementContentWhitespace(true);
			//no external entities
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = builder.build(inActXML);
			rootTag = doc.getRootElement();
		} catch( Exception e ){
			errorMsg = new StringBuffer().append("Build actionXML failed: ").append(e.toString()).toString();
			return null;
		}
		List tagAllAttrs = rootTag.getChildren("attribute");
		for( int i=0; i<tagAllAttrs.size();i++ ){
			Element tagAttr = (Element)tagAllAttrs.get(i);
			String name = tagAttr.getAttributeValue("name");
			if( "syncKind".equals(name) ){
				return tagAttr.getAttributeValue("value");
			}
		}
		return null;
	}

	/**
	 * Collects the drive and layout settings from actionXML into a map. "raidLevel", "parityCount"
	 * and "subArrayCount" map to their value strings, and "physicalDrive" maps to a List of
	 * Hashtables. A parse failure gives an empty map and sets errorMsg.
	 */
	public Map getExtInActXML(){
		Map result = new HashMap();
		Element rootTag = null;
		try {
			ByteArrayInputStream inActXML = new ByteArrayInputStream(actionXML.getBytes());
			SAXBuilder builder = new SAXBuilder();
			builder.setIgnoringElementContentWhitespace(true);
			//no external entities
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = builder.build(inActXML);
			rootTag = doc.getRootElement();
		} catch( Exception e ){
			errorMsg = new StringBuffer().append("Build actionXML failed: ").append(e.toString()).toString();
			return result;
		}
		// Each physicalDrive element adds one entry in document order; two such elements give a
		// list of two maps.
		List pdList = new ArrayList();
		List tagAllAttrs = rootTag.getChildren("attribute");
		for( int i=0; i<tagAllAttrs.size();i++ ){
			Element tagAttr = (Element)tagAllAttrs.get(i);
			String name = tagAttr.getAttributeValue("name");
			if( "physicalDrive".equals(name) ){
				String pdID = tagAttr.getAttributeValue("value");
				String extID = tagAttr.getAttributeValue("extent");
				// Hashtable does not accept null values, so each physicalDrive element needs both
				// a "value" and an "extent" attribute, or put throws NullPointerException outside
				// the try.
				Hashtable extent = new Hashtable();
				extent.put("pdID", pdID);
				extent.put("extID", extID);
				pdList.add(extent);
			}else if( "raidLevel".equals(name) ){
				String raidLevel = tagAttr.getAttributeValue("value");
				// Scalar keys are plain puts, so if a name repeats, the last occurrence wins.
				result.put("raidLevel", raidLevel);
			}else if( "parityCount".equals(name) ){
				String parityCount = tagAttr.getAttributeValue("value");
				result.put("parityCount", parityCount);
			}else if( "subArrayCount".equals(name) ){
				String subArrayCount = tagAttr.getAttributeValue("value");
				result.put("subArrayCount", subArrayCount);
			}
		}
		// The "physicalDrive" key is present only when at least one drive was found, so callers
		// must allow for it being absent.
		if( pdList.size() >0 )
			result.put("physicalDrive", pdList);
		return result;
	}

	/**
	 * Does a fresh JNDI lookup on every call; each caller owns the returned Connection and closes
	 * it in its finally block.
	 */
	private static Connection getConnection() throws NamingException, SQLException {
		Context ctx = new InitialContext();
		DataSource ds = (DataSource) ctx.lookup("java:/comp/env/jdbc/database");
		return ds.getConnection();
	}

	/**
	 * Fills every field from the row whose ID matches and returns true. If there is no row, only
	 * errorMsg changes and the earlier field values stay. JDBC getInt returns 0 for SQL NULL, so a
	 * NULL column loads as 0, not the -1 "None" marker.
	 */
	public boolean load( int scheduleID ){
		Connection conn        = null;
		PreparedStatement stmts= null;
		ResultSet rs           = null;
		try{
			conn = getConnection();
		} catch (Exception e) {
			errorMsg = new StringBuffer().append("Get Connection error: ").append(e.toString()).toString();
			return false;
		}
		try{
			stmts = conn.prepareStatement(
				"select scheduleID,runType,minute,hour,week,day,month,year,sn,raidObject,actionName,actionXML "+
				"from scheduleData where scheduleID=?"
			);
			stmts.clearParameters();
			stmts.setInt(1, scheduleID);
			//Execute SQL
			rs = stmts.executeQuery();
			if( !rs.next() ){
				errorMsg = new StringBuffer().append("No such ScheduleData(").append(scheduleID).append(").").toString();
				return false;
			}
			this.scheduleID   = rs.getInt("scheduleID");
			this.runType      = rs.getInt("runType");
			this.minute       = rs.getInt("minute");
			this.hour         = rs.getInt("hour");
			this.week         = rs.getInt("week");
			this.day          = rs.getInt("day");
			this.month        = rs.getInt("month");
			this.year         = rs.getInt("year");
			this.sn           = rs.getString("sn");
			this.raidObject   = rs.getString("raidObject");
			this.actionName   = rs.getString("actionName");
			this.actionXML    = rs.getString("actionXML");
			return true;
		}catch( SQLException sqle ){
			errorMsg = new StringBuffer().append("Query table error: ").append(sqle.toString()).toString();
			return false;
		}finally{
			// A failure while closing only overwrites errorMsg; the boolean already chosen in the
			// try is still returned.
			try{
				if( rs != null )
					rs.close();
				if( stmts != null )
					stmts.close();
				conn.close();
			}catch( SQLException se ){
				errorMsg = new StringBuffer().append("Close ResultSet, Statment or Connection error: ").append(se.toString()).toString();
			}
		}//try~finally
	}

	/**
	 * Looks the row up by RAID object and action name instead of ID. If several rows match, only
	 * the first row the database returns is used.
	 */
	public boolean loadByObjectActName( String object, String actName ){
		Connection conn        = null;
		PreparedStatement stmts= null;
		ResultSet rs           = null;
		try{
			conn = getConnection();
		} catch (Exception e) {
			errorMsg = new StringBuffer().append("Get Connection error: ").append(e.toString()).toString();
			return false;
		}
		try{
			stmts = conn.prepareStatement(
				"select scheduleID,runType,minute,hour,week,day,month,year,sn,raidObject,actionName,actionXML "+
				"from scheduleData where raidObject=? and actionName=?"
			);
			stmts.clearParameters();
			stmts.setString(1, object);
			stmts.setString(2, actName);
			//Execute SQL
			rs = stmts.executeQuery();
			// The message includes both keys, e.g. object "r1" and action "rebuildStart" give "No
			// such ScheduleData(r1,rebuildStart).".
			if( !rs.next() ){
				errorMsg = new StringBuffer().append("No such ScheduleData(").append(object).append(",").append(actName).append(").").toString();
				return false;
			}
			this.scheduleID   = rs.getInt("scheduleID");
			this.runType      = rs.getInt("runType");
			this.minute       = rs.getInt("minute");
			this.hour         = rs.getInt("hour");
			this.week         = rs.getInt("week");
			this.day          = rs.getInt("day");
			this.month        = rs.getInt("month");
			this.year         = rs.getInt("year");
			this.sn           = rs.getString("sn");
			this.raidObject   = rs.getString("raidObject");
			this.actionName   = rs.getString("actionName");
			this.actionXML    = rs.getString("actionXML");
			return true;
		}catch( SQLException sqle ){
			errorMsg = new StringBuffer().append("Query table error: ").append(sqle.toString()).toString();
			return false;
		}finally{
			try{
				if( rs != null )
					rs.close();
				if( stmts != null )
					stmts.close();
				conn.close();
			}catch( SQLException se ){
				errorMsg = new StringBuffer().append("Close ResultSet, Statment or Connection error: ").append(se.toString()).toString();
			}
		}//try~finally
	}

	/**
	 * Writes every field back to the row keyed by scheduleID. It never inserts, so an object not
	 * yet loaded or created (ID -1) matches no row and returns false.
	 */
	public boolean store(){

		Connection conn        = null;
		PreparedStatement stmts= null;
		try{
			conn = getConnection();
		} catch (Exception e) {
			errorMsg = new StringBuffer().append("Get Connection error: ").append(e.toString()).toString();
			return false;
		}
		try{
			stmts = conn.prepareStatement(
				"update scheduleData set "+
				"runType=?,minute=?,hour=?,week=?,day=?,month=?,year=?,sn=?,raidObject=?,actionName=?,actionXML=? " +	
				"where scheduleID=?"
			);
			stmts.clearParameters();
			// Parameter positions follow the column order in the SQL text; scheduleID comes last
			// because it is the WHERE key.
			stmts.setInt(   1, runType); 
			stmts.setInt(   2, minute); 
			stmts.setInt(   3, hour); 
			stmts.setInt(   4, week); 
			stmts.setInt(   5, day); 
			stmts.setInt(   6, month); 
			stmts.setInt(   7, year); 
			stmts.setString(8, sn); 
			stmts.setString(9, raidObject); 
			stmts.setString(10, actionName); 
			stmts.setString(11, actionXML); 
			stmts.setInt(12, scheduleID);
			//Execute SQL
			int updateRow = stmts.executeUpdate();
			// A count of 0 means no row had this scheduleID.
			if( updateRow <=0 ){
				errorMsg = "Update into table fail.";
				return false;
			}
			return true;
		}catch( SQLException sqle){
			errorMsg = new StringBuffer().append("Update table error: ").append(sqle.toString()).toString();
			return false;
		}finally{
			try{
				if( stmts != null )
					stmts.close();
				conn.close();
			}catch( SQLException se ){
				errorMsg = new StringBuffer().append("Close Statment or connection error: ").append(se.toString()).toString();
			}
		}//try~finally
	}

	/**
	 * Inserts the current field values as a new row whose ID is one more than the highest stored
	 * ID, and leaves that ID in scheduleID.
	 */
	public boolean create(){

		Connection conn        = null;
		PreparedStatement stmts= null;
		ResultSet rs           = null;
		try{
			conn = getConnection();
		} catch (Exception e) {
			errorMsg = new StringBuffer().append("Get Connection error: ").append(e.toString()).toString();
			return false;
		}
		try{
			// The reset to 0 covers an empty table. MAX then yields SQL NULL, getInt reads it as
			// 0, and the first ID becomes 1. With a highest ID of 7, the new row gets 8.
			scheduleID = 0;
			stmts = conn.prepareStatement(
					"select max( scheduleID ) as scheduleID from scheduleData"
			);
			rs = stmts.executeQuery();
			if( rs.next() )
				scheduleID = rs.getInt("scheduleID");
			// The max query's statement is closed before the insert statement replaces it.
			rs.close();
			stmts.close();
			stmts = conn.prepareStatement(
				"insert into ScheduleData" +
				"(scheduleID,runType,minute,hour,week,day,month,year,sn,raidObject,actionName,actionXML) " +
				"values(?,?,?,?,?,?,?,?,?,?,?,?)"
			);
			stmts.clearParameters();
			// The pre-increment also writes the new ID into the field, so after a successful call
			// store and remove act on the inserted row. The field keeps the value even if the
			// insert then fails.
			stmts.setInt(   1, ++scheduleID );
			stmts.setInt(   2, runType);
			stmts.setInt(   3, minute);
			stmts.setInt(   4, hour);
			stmts.setInt(   5, week);
			stmts.setInt(   6, day);
			stmts.setInt(   7, month);
			stmts.setInt(   8, year);
			stmts.setString(9, sn);
			stmts.setString(10, raidObject);
			stmts.setString(11, actionName);
			stmts.setString(12, actionXML);
			//Execute SQL
			int updateRow = stmts.executeUpdate();
			if( updateRow <=0 ){
				errorMsg = "Insert into table fail.";
				return false;
			}
			return true;
		}catch( SQLException sqle){
			errorMsg = new StringBuffer().append("Create data error: ").append(sqle.toString()).toString();
			return false;
		}finally{
			try{
				if( rs != null )
					rs.close();
				if( stmts != null )
					stmts.close();
				conn.close();
			}catch( SQLException se ){
				errorMsg = new StringBuffer().append("Close Statment or connection error: ").append(se.toString()).toString();
			}
		}//try~finally
	}

	/**
	 * Instance wrapper that turns the static method's exception into an errorMsg entry and a false
	 * result.
	 */
	public boolean remove(){
		try{
			return ScheduleData.remove(scheduleID);
		}catch( SQLException e){
			this.errorMsg = e.toString();
			return false;
		}
	}

	/**
	 * Deletes the row with this ID. It returns true even when no row matched, because
	 * executeUpdate reports 0, which the negative-count check allows.
	 */
	public static boolean remove( int scheduleID ) throws SQLException{
		Connection conn        = null;
		PreparedStatement stmts= null;
		try{
			conn = getConnection();
		} catch (Exception e) {
			// Connection failures are rethrown as SQLException, so callers handle one exception
			// type.
			throw new SQLException(
				new StringBuffer().
					append("Get Connection error: ").append(e.toString()).toString());
		}
		try{
			stmts = conn.prepareStatement(
				"delete from scheduleData where scheduleID=?"
			);
			stmts.clearParameters();
			stmts.setInt( 1, scheduleID);
			//Execute SQL
			int updateRow = stmts.executeUpdate();
			if( updateRow <0 )
			    throw new SQLException("Delete data fail.");
			return true;
		}catch( SQLException sqle){
			// Also catches the "Delete data fail." exception thrown just above, so callers see it
			// with this prefix added.
			throw new SQLException(
				new StringBuffer().
					append("Remove data from table error: ").append(sqle.toString()).toString());
		}finally{
			try{
				if( stmts != null )
					stmts.close();
				conn.close();
			}catch( SQLException se ){
				// An exception thrown from finally replaces the pending return value or earlier
				// exception, so a close failure surfaces even after a successful delete.
				throw new SQLException(
					new StringBuffer().
						append("Close Statment or connection error: ").append(se.toString()).toString());
			}
		}//try~finally
	}

	/**
	 * Deletes every schedule row for the given RAID object; it returns true whether zero or many
	 * rows were removed.
	 */
	public static boolean removeByObject( String raidObject ) throws SQLException{
		Connection conn        = null;
		PreparedStatement stmts= null;
		try{
			conn = getConnection();
		} catch (Exception e) {
			throw new SQLException(
				new StringBuffer().
					append("Get Connection error: ").append(e.toString()).toString());
		}
		try{
			stmts = conn.prepareStatement(
				"delete from scheduleData where raidObject=?"
			);
			stmts.clearParameters();
			stmts.setString( 1, raidObject);
			//Execute SQL
			int updateRow = stmts.executeUpdate();
			if( updateRow <0 )
			    throw new SQLException("Delete data fail.");
			return true;
		}catch( SQLException sqle){
			throw new SQLException(
				new StringBuffer().
					append("Remove data from table error: ").append(sqle.toString()).toString());
		}finally{
			try{
				if( stmts != null )
					stmts.close();
				conn.close();
			}catch( SQLException se ){
				throw new SQLException(
					new StringBuffer().
						append("Close Statment or connection error: ").append(se.toString()).toString());
			}
		}//try~finally
	}

	/**
	 * Returns a new ScheduleData for each row, ordered by minute, hour, week, day, then month; an
	 * empty table gives an empty list.
	 */
	public static List findAll() throws SQLException{
		Connection conn        = null;
		PreparedStatement stmts= null;
		ResultSet rs           = null;
		try{
			conn = getConnection();
		} catch (Exception e) {
			throw new SQLException(new StringBuffer().append("Get Connection error: ").append(e.toString()).toString());
		}
		try{
			stmts = conn.prepareStatement(
				"select scheduleID,runType,minute,hour,week,day,month,year,sn,raidObject,actionName,actionXML "+
				"from ScheduleData "+
				"order by minute,hour,week,day,month"
			);
			stmts.clearParameters();
			//Execute SQL
			rs = stmts.executeQuery();
			List result = new ArrayList();
			ScheduleData tmpScheduleData;
			//Get all tuples for findAll()
			while( rs.next() ){
				// Each row gets its own object so the list entries do not share state; the private
				// setScheduleID is reachable because this is the same class.
				tmpScheduleData = new ScheduleData();
				tmpScheduleData.setScheduleID(rs.getInt("scheduleID"));
				tmpScheduleData.setRunType(  rs.getInt("runType") );
				tmpScheduleData.setMinute(   rs.getInt("minute") );
				tmpScheduleData.setHour(     rs.getInt("hour") );
				tmpScheduleData.setWeek(     rs.getInt("week") );
				tmpScheduleData.setDay(      rs.getInt("day") );
				tmpScheduleData.setMonth(    rs.getInt("month") );
				tmpScheduleData.setYear(     rs.getInt("year") );
				tmpScheduleData.setSN(       rs.getString("sn") );
				tmpScheduleData.setRaidObject( rs.getString("raidObject") );
				tmpScheduleData.setActionName( rs.getString("actionName") );
				tmpScheduleData.setActionXML(  rs.getString("actionXML") );
				result.add(tmpScheduleData);
			}//while
			return result;
		}catch( SQLException sqle ){
			throw new SQLException(new StringBuffer().append("find from table error: ").append(sqle.toString()).toString());
		}catch( ClassCastException castError ){
			throw new SQLException(new StringBuffer().append("find from table error: ").append(castError.toString()).toString());
		}finally{
			try{
				if( rs != null )
					rs.close();
				if( stmts != null )
					stmts.close();
				conn.close();
			}catch( SQLException se ){
				throw new SQLException(new StringBuffer().append("close ResultSet or Statment or connection error: ").append(se.toString()).toString());
			}
		}//try~finally
	}

	/**
	 * Same as findAll but limited to rows whose raidObject equals the argument exactly.
	 */
	public static List findByObject( String raidObject ) throws SQLException{
		Connection conn        = null;
		PreparedStatement stmts= null;
		ResultSet rs           = null;
		try{
			conn = getConnection();
		} catch (Exception e) {
			throw new SQLException(new StringBuffer().append("Get Connection error: ").append(e.toString()).toString());
		}
		try{
			stmts = conn.prepareStatement(
				"select scheduleID,runType,minute,hour,week,day,month,year,sn,raidObject,actionName,actionXML "+
				"from ScheduleData "+
				"where raidObject=? "+
				"order by minute,hour,week,day,month"
			);
			stmts.clearParameters();
			stmts.setString(1, raidObject);
			//Execute SQL
			rs = stmts.executeQuery();
			List result = new ArrayList();
			ScheduleData tmpScheduleData;
			//Get all matching tuples
			while( rs.next() ){
				tmpScheduleData = new ScheduleData();
				tmpScheduleData.setScheduleID(rs.getInt("scheduleID"));
				tmpScheduleData.setRunType(  rs.getInt("runType") );
				tmpScheduleData.setMinute(   rs.getInt("minute") );
				tmpScheduleData.setHour(     rs.getInt("hour") );
				tmpScheduleData.setWeek(     rs.getInt("week") );
				tmpScheduleData.setDay(      rs.getInt("day") );
				tmpScheduleData.setMonth(    rs.getInt("month") );
				tmpScheduleData.setYear(     rs.getInt("year") );
				tmpScheduleData.setSN(       rs.getString("sn") );
				tmpScheduleData.setRaidObject( rs.getString("raidObject") );
				tmpScheduleData.setActionName( rs.getString("actionName") );
				tmpScheduleData.setActionXML(  rs.getString("actionXML") );
				result.add(tmpScheduleData);
			}//while
			return result;
		}catch( SQLException sqle ){
			throw new SQLException(new StringBuffer().append("find from table error: ").append(sqle.toString()).toString());
		}catch( ClassCastException castError ){
			throw new SQLException(new StringBuffer().append("find from table error: ").append(castError.toString()).toString());
		}finally{
			try{
				if( rs != null )
					rs.close();
				if( stmts != null )
					stmts.close();
				conn.close();
			}catch( SQLException se ){
				throw new SQLException(new StringBuffer().append("close ResultSet or Statment or connection error: ").append(se.toString()).toString());
			}
		}//try~finally
	}

	/**
	 * Passes the argument straight to SQL LIKE, so the caller supplies any wildcards. For example,
	 * "%abc%" matches any raidObject containing "abc", while a pattern without wildcards behaves
	 * like findByObject.
	 */
	public static List findLikeObject( String raidObject ) throws SQLException{
		Connection conn        = null;
		PreparedStatement stmts= null;
		ResultSet rs           = null;
		try{
			conn = getConnection();
		} catch (Exception e) {
			throw new SQLException(new StringBuffer().append("Get Connection error: ").append(e.toString()).toString());
		}
		try{
			stmts = conn.prepareStatement(
				"select scheduleID,runType,minute,hour,week,day,month,year,sn,raidObject,actionName,actionXML "+
				"from ScheduleData "+
				"where raidObject like ? "+
				"order by minute,hour,week,day,month"
			);
			stmts.clearParameters();
			stmts.setString(1, raidObject);
			//Execute SQL
			rs = stmts.executeQuery();
			List result = new ArrayList();
			ScheduleData tmpScheduleData;
			//Get all matching tuples
			while( rs.next() ){
				tmpScheduleData = new ScheduleData();
				tmpScheduleData.setScheduleID(rs.getInt("scheduleID"));
				tmpScheduleData.setRunType(  rs.getInt("runType") );
				tmpScheduleData.setMinute(   rs.getInt("minute") );
				tmpScheduleData.setHour(     rs.getInt("hour") );
				tmpScheduleData.setWeek(     rs.getInt("week") );
				tmpScheduleData.setDay(      rs.getInt("day") );
				tmpScheduleData.setMonth(    rs.getInt("month") );
				tmpScheduleData.setYear(     rs.getInt("year") );
				tmpScheduleData.setSN(       rs.getString("sn") );
				tmpScheduleData.setRaidObject( rs.getString("raidObject") );
				tmpScheduleData.setActionName( rs.getString("actionName") );
				tmpScheduleData.setActionXML(  rs.getString("actionXML") );
				result.add(tmpScheduleData);
			}//while
			return result;
		}catch( SQLException sqle ){
			throw new SQLException(new StringBuffer().append("find from table error: ").append(sqle.toString()).toString());
		}catch( ClassCastException castError ){
			throw new SQLException(new StringBuffer().append("find from table error: ").append(castError.toString()).toString());
		}finally{
			try{
				if( rs != null )
					rs.close();
				if( stmts != null )
					stmts.close();
				conn.close();
			}catch( SQLException se ){
				throw new SQLException(new StringBuffer().append("close ResultSet or Statment or connection error: ").append(se.toString()).toString());
			}
		}//try~finally
	}
}
