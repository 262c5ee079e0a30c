/*
 * Maps rows of the EventLog table to objects and back, using a JDBC connection looked up through
 * JNDI on every call. Static methods read rows into lists, delete rows by id, by filter or all at
 * once, and report the highest id; instance methods insert this object's fields as a new row,
 * update a few fields of an existing row, or delete it. The table is kept to a bounded size:
 * create() deletes the lowest id before inserting once the row count has reached the cap. Instance
 * methods report failure by returning false and leaving a message in errorMsg, while static
 * methods throw SQLException carrying the cause's text. getAttribute turns stored raw values into
 * display strings.
 */
package com.alderia.shasta.dba;

import com.alderia.function.PMString;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * One instance holds one row; eventLogID links it to the table, and only objects built by the find
 * methods carry a real id.
 */
public class EventLog {
  /**
   * Row cap checked in create(); when the count is at or above this, the lowest-id row is deleted
   * before each insert, so a table at exactly 500 rows stays at 500.
   */
  public static final int MAXEVENTLOG = 500;

  /**
   * -1 means not loaded from the table; store() and remove() use this value as the where key.
   */
  private int eventLogID = -1;
  private String host = null;
  private String srcDevID = null;
  private String deviceID = null;
  private long eventID = 0;
  private int eventType = 0;
  /**
   * Set through the long overload this is a 14-digit "yyyyMMddHHmmss" string; the String setter
   * stores whatever it is given.
   */
  private String time = null;
  private int batchNo = 0;
  private String sendMailTime = null;
  private String description = null;
  private String params = null;
  /**
   * Written only by instance methods on failure and never cleared on success, so it may still hold
   * a message from an earlier call.
   */
  private String errorMsg = null;

  /**
   * Maps an attribute name to a display string; names match exactly and case-sensitively, and any
   * name not listed, such as "params" or "batchNo", yields null.
   */
  public String getAttribute(String attribute) {
    if ("host".equals(attribute)) {
      return host;
    }
    else if ("srcDevID".equals(attribute)) {
      return srcDevID;
    }
    else if ("deviceID".equals(attribute)) {
      return deviceID;
    }
    else if ("eventID".equals(attribute)) {
      // Hex digits of eventID in upper case, e.g. 255 gives "FF", are handed to PMString.format
      // together with the "0x00000000" pattern.
      return PMString.format( Long.toHexString( eventID ).toUpperCase(), "0x00000000" );
    }
    else if ( "eventType".equals(attribute)) {
      // Unknown codes are shown rather than rejected, e.g. 7 gives "No Such Type(7)".
      switch (eventType) {
        case 0:
          return "Information";
        case 1:
          return "Warning";
        case 2:
          return "Error";
        default:
          return "No Such Type(" + eventType + ")";
      }
    }
    else if ("time".equals(attribute)) {
      // Splits the stored string by position: 0-3, 4-5 and 6-7 form the date, 8-9 and 10-11 the
      // hour and minute, and everything from index 12 on the seconds, so "yyyyMMddHHmmss" becomes
      // "yyyy/MM/dd HH:mm:ss"; time must be non-null and at least 12 characters long.
      return time.substring(0,4) + "/" + time.substring(4,6) + "/" +
              time.substring(6,8) + " " + time.substring(8,10) + ":" +
              time.substring(10,12) + ":" + time.substring(12);
    }
    else if ("sendMailTime".equals(attribute)) {
      // sendMailTime stays null until a mail time is recorded, so null is passed through instead
      // of being split.
      if (sendMailTime == null) {
        return null;
      }
      return sendMailTime.substring(0,4) + "/" + sendMailTime.substring(4,6) + "/" +
              sendMailTime.substring(6,8) + " " + sendMailTime.substring(8,10) + ":" +
              sendMailTime.substring(10,12) + ":" + sendMailTime.substring(12);
    }
    else if ("description".equals(attribute))
      return description;
    else {
      return null;
    }
  }

  public int getEventLogID() {
    return eventLogID;
  }

  /**
   * Private because only the find methods assign ids read from the table.
   */
  private void setEventLogID(int eventLogID) {
    this.eventLogID = eventLogID;
  }

  public String getHost() {
    return host;
  }

  public void setHost(String host) {
    this.host = host;
  }

  public String getSrcDevID() {
    return srcDevID;
  }

  public void setSrcDevID(String srcDevID) {
    this.srcDevID = srcDevID;
  }

  public String getDeviceID() {
    return deviceID;
  }

  public void setDeviceID(String deviceID) {
    this.deviceID = deviceID;
  }

  public long getEventID() {
    return eventID;
  }

  public void setEventID(long eventID) {
    this.eventID = eventID;
  }

  public int getEventType() {
    return eventType;
  }

  public void setEventType(int eventType) {
    this.eventType = eventType;
  }

  public String getTime() {
    return time;
  }

  /**
   * Same result as getAttribute("time"), so the same length precondition applies.
   */
  public String getFormatTimeStr() {
    return getAttribute("time");
  }

  public void setTime(String time) {
    this.time = time;
  }

  public int getBatchNo() {
    return batchNo;
  }

  public void setBatchNo(int batchNo) {
    this.batchNo = batchNo;
  }

  public String getSendMailTime() {
    return sendMailTime;
  }

  public void setSendMailTime(String sendMailTime) {
    this.sendMailTime = sendMailTime;
  }

  /**
   * Formats milliseconds since the epoch in the JVM default time zone; a new formatter is built
   * per call because SimpleDateFormat instances are not thread-safe.
   */
  public void setTime(long lTime) {
    Date dateTime = new Date(lTime);
    SimpleDateFormat dateFmt = new SimpleDateFormat("yyyyMMddHHmmss");
    time = dateFmt.format(dateTime);
  }

  public void setSendMailTime(long lSendMailTime) {
    Date dateTime = new Date(lSendMailTime);
    SimpleDateFormat dateFmt = new SimpleDateFormat("yyyyMMddHHmmss");
    sendMailTime = dateFmt.format(dateTime);
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getParams() {
    return params;
  }

  public void setParams(String params) {
    this.params = params;
  }

  public String getErrorMsg() {
    return errorMsg;
  }

  /**
   * Looks up the data source on every call and returns a fresh connection that the caller must
   * close.
   */
  private static Connection getConnection() throws NamingException, SQLException {
    Context ctx = new InitialContext();
    DataSource ds = (DataSource)ctx.lookup("java:/comp/env/jdbc/database");
    return ds.getConnection();
  }

  /**
   * On an empty table max is SQL NULL, which getInt reads as 0, so 0 is returned.
   */
  public static int getMaxEventLogID() throws SQLException {
    Connection conn = null;

    try {
      conn = getConnection();
    }
    catch (Exception e) {
      // NamingException and any other lookup failure are folded into SQLException, so callers see
      // only that type.
      throw new SQLException("Get Connection error: " + e.toString());
    }

    PreparedStatement stmts = null;
    ResultSet rs = null;

    try {
      int eventLogID = 0;

      stmts = conn.prepareStatement("select max( eventLogID ) as eventLogID " +
                                    "from EventLog");

      rs = stmts.executeQuery();

      // An aggregate query returns one row even on an empty table; the check only guards a driver
      // that returns none.
      if (rs.next()) {
        eventLogID = rs.getInt("eventLogID");
      }

      return eventLogID;
    }
    catch (SQLException sqle) {
      throw new SQLException("Get max EventLogID error: " + sqle.toString());
    }
    finally {
      // An exception thrown from this finally block replaces the value being returned or any
      // exception already in flight.
      try {
        if (rs != null) {
           rs.close();
        }
        if (stmts != null) {
           stmts.close();
        }
        conn.close();
      }
      catch(SQLException se) {
        throw new SQLException("Close Statment or connection error: " + se.toString());
      }
    }
  }

  /**
   * Updates only eventType, sendMailTime and description of the row keyed by eventLogID; other
   * columns keep their stored values. Returns false when no row matches, for example while
   * eventLogID is still -1.
   */
  public boolean store() {
    Connection conn = null;

    try {
      conn = getConnection();
    }
    catch (Exception e) {
      errorMsg = "Get Connection error: " + e.toString();
      return false;
    }

    PreparedStatement stmts = null;

    try {
      stmts = conn.prepareStatement("update EventLog set " +
                                    "eventType=?," +
                                    "sendMailTime=?," +
                                    "description=? " +
                                    "where eventLogID=?");
      stmts.clearParameters();
      stmts.setInt(1, eventType);
      stmts.setString(2, sendMailTime);
      stmts.setString(3, description);
      stmts.setInt(4, eventLogID);

      int updateRow = stmts.executeUpdate();

      // Zero rows updated without an exception means no row has this id.
      if (updateRow <= 0) {
        errorMsg = "Update into table fail.";
        return false;
      }
      else {
        return true;
      }
    }
    catch (SQLException sqle) {
      errorMsg = "Update table error: " + sqle.toString();
      return false;
    }
    finally {
      try {
        if (stmts != null) {
           stmts.close();
        }
        conn.close();
      }
      catch(SQLException se) {
        errorMsg = "Close Statment or connection error: " + se.toString();
      }
    }
  }

  /**
   * Reads count, max and min id in one query, trims the table if it is at the cap, then inserts
   * with id max+1. Example: 500 rows with ids 1..500, so row 1 is deleted and the new row gets id
   * 501. On an empty table all three values are NULL, read as 0, so the first row gets id 1.
   */
  public boolean create() {
    Connection conn = null;

    try {
      conn = getConnection();
    }
    catch (Exception e) {
      errorMsg = "Get Connection error: " + e.toString();
      return false;
    }

    PreparedStatement stmts = null;
    ResultSet rs = null;

    try {
      int maxEventLogID = 0;
      int minEventLogID = 0;
      int totalEventLog = 0;

      stmts = conn.prepareStatement("select count( eventLogID ) as totalEventLog, " +
                                    "max( eventLogID ) as maxEventLogID, " +
                                    "min( eventLogID ) as minEventLogID " +
                                    "from EventLog");

      rs = stmts.executeQuery();

      if (rs.next()) {
        maxEventLogID = rs.getInt("maxEventLogID");
        minEventLogID = rs.getInt("minEventLogID");
        totalEventLog = rs.getInt("totalEventLog");
      }

      if (totalEventLog >= MAXEVENTLOG) {
        // remove(int) opens its own connection and throws on failure, including when no row has
        // that id; the exception is caught below and create() returns false without inserting.
        remove(minEventLogID);
      }
      // Closed before stmts is reassigned for the insert; the finally block closes the final
      // statement and result set.
      rs.close();
      stmts.close();

      stmts = conn.prepareStatement("insert into EventLog(eventLogID,host,srcDevID,deviceID," +
                                    "eventID,eventType,time,batchNo,description," +
                                    "params) values(?,?,?,?,?,?,?,?,?,?)");

      stmts.clearParameters();
      // The id is computed here only; this object's eventLogID is left unchanged, and sendMailTime
      // is not among the inserted columns.
      stmts.setInt(1, (++maxEventLogID));
      stmts.setString(2, host);
      stmts.setString(3, srcDevID);
      stmts.setString(4, deviceID);
      stmts.setLong(5, eventID);
      stmts.setInt(6, eventType);
      stmts.setString(7, time);
      stmts.setInt(8, batchNo);
      stmts.setString(9, description);
      stmts.setString(10, params);

      int updateRow = stmts.executeUpdate();

      // An insert that reports zero rows without throwing is still treated as failure.
      if (updateRow <= 0) {
        errorMsg = "Insert into table fail.";
        return false;
      }
      else {
        return true;
      }
    }
    catch (SQLException sqle) {
      errorMsg = "Create data error: " + sqle.toString();
      return false;
    }
    finally {
      try {
        if (rs != null) {
           rs.close();
        }
        if (stmts != null) {
           stmts.close();
        }
        conn.close();
      }
      catch(SQLException se) {
        errorMsg = "Close Statment or connection error: " + se.toString();
      }
    }
  }

  /**
   * Converts the static method's exception into a false result with errorMsg set to its text.
   */
  public boolean remove() {
    try {
      return remove(eventLogID);
    }
    catch (SQLException e) {
      errorMsg = e.toString();
      return false;
    }
  }

  /**
   * Deleting a missing id throws rather than returning false; that "Delete data fail." exception
   * is caught just below and wrapped again, so its message carries both texts.
   */
  public static boolean remove(int eventLogID) throws SQLException {
    Connection conn = null;

    try {
      conn = getConnection();
    }
    catch (Exception e) {
      throw new SQLException("Get Connection error: " + e.toString());
    }

    PreparedStatement stmts = null;

    try {
      stmts = conn.prepareStatement("delete from EventLog " +
                                    "where eventLogID=?");
      stmts.clearParameters();
      stmts.setInt(1, eventLogID);

      int updateRow = stmts.executeUpdate();

      if (updateRow <= 0) {
        throw new SQLException("Delete data fail.");
      }
      else {
        return true;
      }
    }
    catch (SQLException sqle) {
      throw new SQLException("Remove data from table error: " + sqle.toString());
    }
    finally {
      try {
        if (stmts != null) {
           stmts.close();
        }

        conn.close();
      }
      catch(SQLException se) {
        throw new SQLException("Close Statment or connection error: " + se.toString());
      }
    }
  }

  /**
   * Deletes every row; an already empty table still returns true because only a negative count is
   * treated as failure.
   */
  public static boolean removeAll() throws SQLException {
    Connection conn = null;

    try {
      conn = getConnection();
    }
    catch (Exception e) {
      throw new SQLException("Get Connection error: " + e.toString());
    }

    PreparedStatement stmts = null;

    try {
      stmts = conn.prepareStatement("delete from EventLog");

      int updateRow = stmts.executeUpdate();

      if (updateRow < 0) {
        throw new SQLException("Delete data fail.");
      }
      else {
        return true;
      }
    }
    catch (SQLException sqle) {
      throw new SQLException("Remove data from table error: " + sqle.toString());
    }
    finally {
      try {
        if (stmts != null) {
           stmts.close();
        }

        conn.close();
      }
      catch(SQLException se) {
        throw new SQLException("Close Statment or connection error: " + se.toString());
      }
    }
  }

  /**
   * filter is appended verbatim after "where", so it must be a complete SQL condition on EventLog
   * columns; matching zero rows still returns true.
   */
  public static boolean removeByFilter(String filter) throws SQLException {
    Connection conn = null;

    try {
      conn = getConnection();
    }
    catch (Exception e) {
      throw new SQLException("Get Connection error: " + e.toString());
    }

    PreparedStatement stmts = null;

    try {
      stmts = conn.prepareStatement("delete from EventLog where " + filter);

      int updateRow = stmts.executeUpdate();

      if (updateRow < 0) {
        throw new SQLException("Delete data fail.");
      }
      else {
        return true;
      }
    }
    catch (SQLException sqle) {
      throw new SQLException("Remove data from table error: " + sqle.toString());
    }
    finally {
      try {
        if (stmts != null) {
           stmts.close();
        }

        conn.close();
      }
      catch(SQLException se) {
        throw new SQLException("Close Statment or connection error: " + se.toString());
      }
    }
  }

  /**
   * sort is appended verbatim after "order by", e.g. "eventLogID desc"; each row becomes a new
   * EventLog with every column copied, including the id. No rows gives an empty list.
   */
  public static List findAll(String sort) throws SQLException {
    Connection conn = null;

    try {
      conn = getConnection();
    }
    catch (Exception e) {
      throw new SQLException("Get Connection error: " + e.toString());
    }

    PreparedStatement stmts = null;
    ResultSet rs = null;

    try {
      stmts = conn.prepareStatement("select eventLogID,host,srcDevID,deviceID," +
                                    "eventID,eventType,time,batchNo,sendMailTime," +
                                    "description,params " +
                                    "from EventLog " +
                                    "order by " + sort);

      stmts.clearParameters();

      rs = stmts.executeQuery();

      List result = new ArrayList();

      while( rs.next() ) {
        EventLog tmpEventLog = new EventLog();
        // Reachable because this is inside the class; objects built here are the only ones that
        // get a real eventLogID.
        tmpEventLog.setEventLogID( rs.getInt( "eventLogID" ) );
        tmpEventLog.setHost( rs.getString( "host" ) );
        tmpEventLog.setSrcDevID( rs.getString( "srcDevID" ) );
        tmpEventLog.setDeviceID( rs.getString( "deviceID" ) );
        tmpEventLog.setEventID( rs.getLong( "eventID" ) );
        tmpEventLog.setEventType( rs.getInt( "eventType" ) );
        tmpEventLog.setTime( rs.getString( "time" ) );
        tmpEventLog.setBatchNo( rs.getInt( "batchNo" ) );
        // getString returns null for a NULL column, which getAttribute("sendMailTime") then passes
        // through as null.
        tmpEventLog.setSendMailTime( rs.getString( "sendMailTime" ) );
        tmpEventLog.setDescription( rs.getString( "description" ) );
        tmpEventLog.setParams( rs.getString( "params" ) );

        result.add(tmpEventLog);
      }

      return result;

    }
    catch (SQLException sqle) {
      throw new SQLException("find from table error: " + sqle.toString());
    }
    catch (ClassCastException cce) {
      throw new SQLException("find from table error: " + cce.toString());
    }
    finally {
      try {
        if (rs != null) {
           rs.close();
        }
        if (stmts != null) {
           stmts.close();
        }

        conn.close();
      }
      catch(SQLException se) {
        throw new SQLException("close ResultSet or Statment or connection error: " + se.toString());
      }
    }
  }

  /**
   * Same mapping as findAll but limited to rows whose host equals the argument, which is bound as
   * a parameter; sort is still appended as text.
   */
  public static List findByHost(String host, String sort) throws SQLException {
    Connection conn = null;

    try {
      conn = getConnection();
    }
    catch (Exception e) {
      throw new SQLException("Get Connection error: " + e.toString());
    }

    PreparedStatement stmts = null;
    ResultSet rs = null;

    try {
      stmts = conn.prepareStatement("select eventLogID,host,srcDevID,deviceID," +
                                    "eventID,eventType,time,batchNo,sendMailTime," +
                                    "description,params " +
                                    "from EventLog " +
                                    "where host=? " +
                                    "order by " + sort);

      stmts.clearParameters();
      stmts.setString(1, host);

      rs = stmts.executeQuery();

      List result = new ArrayList();

      while( rs.next() ) {
        EventLog tmpEventLog = new EventLog();
        tmpEventLog.setEventLogID( rs.getInt( "eventLogID" ) );
        tmpEventLog.setHost( rs.getString( "host" ) );
        tmpEventLog.setSrcDevID( rs.getString( "srcDevID" ) );
        tmpEventLog.setDeviceID( rs.getString( "deviceID" ) );
        tmpEventLog.setEventID( rs.getLong( "eventID" ) );
        tmpEventLog.setEventType( rs.getInt( "eventType" ) );
        tmpEventLog.setTime( rs.getString( "time" ) );
        tmpEventLog.setBatchNo( rs.getInt( "batchNo" ) );
        tmpEventLog.setSendMailTime( rs.getString( "sendMailTime" ) );
        tmpEventLog.setDescription( rs.getString( "description" ) );
        tmpEventLog.setParams( rs.getString( "params" ) );

        result.add(tmpEventLog);
      }

      return result;

    }
    catch (SQLException sqle) {
      throw new SQLException("find from table error: " + sqle.toString());
    }
    catch (ClassCastException cce) {
      throw new SQLException("find from table error: " + cce.toString());
    }
    finally {
      try {
        if (rs != null) {
           rs.close();
        }
        if (stmts != null) {
           stmts.close();
        }

        conn.close();
      }
      catch(SQLException se) {
        throw new SQLException("close ResultSet or Statment or connection error: " + se.toString());
      }
    }
  }

  /**
   * Both filter and sort are spliced into the SQL text unchanged and no parameters are bound, so
   * the where and order clauses must be valid SQL for EventLog.
   */
  public static List findByFilter(String filter, String sort) throws SQLException {
    Connection conn = null;

    try {
      conn = getConnection();
    }
    catch (Exception e) {
      throw new SQLException("Get Connection error: " + e.toString());
    }

    PreparedStatement stmts = null;
    ResultSet rs = null;

    try {
      stmts = conn.prepareStatement("select eventLogID,host,srcDevID,deviceID," +
                                    "eventID,eventType,time,batchNo,sendMailTime," +
                                    "description,params " +
                                    "from EventLog " +
                                    "where " + filter + " " +
                                    "order by " + sort);

      stmts.clearParameters();

      rs = stmts.executeQuery();

      List result = new ArrayList();

      while( rs.next() ) {
        EventLog tmpEventLog = new EventLog();
        tmpEventLog.setEventLogID( rs.getInt( "eventLogID" ) );
        tmpEventLog.setHost( rs.getString( "host" ) );
        tmpEventLog.setSrcDevID( rs.getString( "srcDevID" ) );
        tmpEventLog.setDeviceID( rs.getString( "deviceID" ) );
        tmpEventLog.setEventID( rs.getLong( "eventID" ) );
        tmpEventLog.setEventType( rs.getInt( "eventType" ) );
        tmpEventLog.setTime( rs.getString( "time" ) );
        tmpEventLog.setBatchNo( rs.getInt( "batchNo" ) );
        tmpEventLog.setSendMailTime( rs.getString( "sendMailTime" ) );
        tmpEventLog.setDescription( rs.getString( "description" ) );
        tmpEventLog.setParams( rs.getString( "params" ) );

        result.add(tmpEventLog);
      }

      return result;

    }
    catch (SQLException sqle) {
      throw new SQLException("find from table error: " + sqle.toString());
    }
    catch (ClassCastException cce) {
      throw new SQLException("find from table error: " + cce.toString());
    }
    finally {
      try {
        if (rs != null) {
           rs.close();
        }
        if (stmts != null) {
           stmts.close();
        }

        conn.close();
      }
      catch(SQLException se) {
        throw new SQLException("close ResultSet or Statment or connection error: " + se.toString());
      }
    }
  }
}
