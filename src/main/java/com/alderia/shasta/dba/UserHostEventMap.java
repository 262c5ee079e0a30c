/*
 * Maps rows of the UserHostEventMap table, each pairing a userID and a host with a numeric
 * eventID, through the same JNDI data source that UserData uses. The instance methods load, create
 * and remove return false and set errorMsg on failure. The static remove and find methods throw
 * SQLException, whose message wraps the cause. No query selects rows by host: load and the
 * three-argument remove match on userID and eventID, and the finders match on userID or on eventID
 * alone. Each operation opens and closes its own connection.
 */
package com.alderia.shasta.dba;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class UserHostEventMap{
    /**
     * Fields of one row; host is stored and read back but never used to pick rows.
     */
    private String userID = null;
    private String host = null;
    /**
     * Starts at 0 until set or loaded, so create on a fresh object inserts eventID 0.
     */
    private long eventID = 0;

    // Error Msg variable
    private String errorMsg = null;

    public String getUserID() {
        return userID;
    }
    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getHost() {
        return host;
    }
    public void setHost(String host) {
        this.host = host;
    }

    public long getEventID() {
        return eventID;
    }
    public void setEventID(long eventID) {
        this.eventID = eventID;
    }

    /**
     * Holds the text of the latest failure on this object; later successes leave it in place, so
     * read it only after a false result.
     */
    public String getErrorMsg(){
        return errorMsg;
    }

	/**
	 * Same lookup as UserData.getConnection: a new JNDI lookup per call, with the connection
	 * closed by the caller's finally block.
	 */
	private static Connection getConnection() throws NamingException, SQLException {
		Context ctx = new InitialContext( );
        DataSource ds = (DataSource)ctx.lookup("java:/comp/env/jdbc/database");
		 return ds.getConnection();
	}
	
    /**
     * Load data from database point to this object, matched by userID and eventID.
     */
    public boolean load( String userID, String host, long eventID ){
    	Connection conn = null;
    	try{
    		// A failure here returns before the statement try block, so its finally never runs
    		// with a null conn.
    		conn = getConnection();
    	}catch( Exception e ){
    		errorMsg = new StringBuffer().append("Get Connection error: ").append(e.toString()).toString();
    		return false;
    	}

    	PreparedStatement stmts = null;
    	ResultSet rs = null;
        try{
	        // The host field is later taken from the row, so it can differ from the host argument
	        // passed in.
	        stmts = conn.prepareStatement("select userID,host,eventID from UserHostEventMap where userID=? and eventID=?" );
	        stmts.clearParameters();
	        stmts.setString(1,userID);
	        stmts.setLong(2,eventID);
	        rs = stmts.executeQuery();
	
	        // If several rows share this userID and eventID, only the first one the database
	        // returns is read.
	        if (!rs.next()){
	            errorMsg="No such item.";
	            return false;
	        }
	
	        // Fields change only when a row is found; on failure the object keeps its earlier
	        // values.
	        this.userID=rs.getString("userID");
	        this.host=rs.getString("host");
	        this.eventID=rs.getLong("eventID");
	
            return true;
        }catch( SQLException sqle ){
            errorMsg = new StringBuffer().append("Query table error: ").append(sqle.toString()).toString();
            return false;
        }finally{
        	// Runs after every return above; a close failure overwrites errorMsg but leaves the
        	// chosen boolean, so true can come with a non-null errorMsg.
        	try{
        		if( rs != null )
        			rs.close();
        		if( stmts != null )
        			stmts.close();
        		conn.close();
        	}catch( SQLException se ){
        		errorMsg = new StringBuffer().append("Close ResultSet, Statment or Connection error: " ).append(se.toString()).toString();
        	}
        }
    }

    /**
     * Create data to database from this object.
     */
    public boolean create(){
    	Connection conn = null;
    	try{
    		conn = getConnection();
    	}catch( Exception e ){
    		errorMsg = new StringBuffer().append("Get Connection error: ").append(e.toString()).toString();
    		return false;
    	}

    	PreparedStatement stmts = null;
        try{
	        // Writes the current fields as they are, null userID or host included.
	        stmts = conn.prepareStatement("insert into UserHostEventMap(userID,host,eventID) values(?,?,?)");
	        stmts.clearParameters();
	        stmts.setString(1,userID);
	        stmts.setString(2,host);
	        stmts.setLong(3, eventID);
	        int updateRow = stmts.executeUpdate();
	        // Zero affected rows gets its own message, separate from the SQLException text caught
	        // below.
	        if( updateRow > 0 ){
	            return true;
	        }else{
	            errorMsg = "Insert into table fail.";
	            return false;
	        }
        }catch( SQLException sqle ){
            errorMsg = new StringBuffer().append("Create data error: ").append(sqle.toString()).toString();
            return false;
        }finally{
        	try{
        		if( stmts != null )
        			stmts.close();
        		conn.close();
        	}catch( SQLException se ){
        		errorMsg = new StringBuffer().append("Close Statment or connection error: ").append(se.toString()).toString();
        	}
        }
    }
    /**
     * Remove this object from database.
     */
    public boolean remove(){
        try{
            // host is passed along, but the static method leaves it out of the delete, so every
            // row with this userID and eventID is removed whatever its host.
            return remove( userID, host, eventID );
        }catch(SQLException e){
            errorMsg = e.toString();
            return false;
        }
    }
    /**
     * Remove the entries matching userID and eventID from database.
     * @throws SQLException
     */
    static public boolean remove(String userID, String host, long eventID) throws SQLException{
    	Connection conn = null;
    	try{
    		conn = getConnection();
    	}catch( Exception e ){
    		throw( new SQLException( new StringBuffer().append("Get Connection error: ").append(e.toString()).toString() ) );
    	}

    	PreparedStatement stmts = null;
        try{
	        stmts = conn.prepareStatement("delete from UserHostEventMap where userID=? and eventID=?");
	        stmts.clearParameters();
	        stmts.setString(1,userID);
	        stmts.setLong(2,eventID);
	        int updateRow = stmts.executeUpdate();
	        // Zero deleted rows throws, and the catch below wraps that, giving "Remove data from
	        // table error: java.sql.SQLException: Delete data fail."; a close error in the finally
	        // block would replace even that exception.
	        if( updateRow > 0 ){
	            return true;
	        }else{
	            throw( new SQLException( "Delete data fail.") );
	        }
        }catch( SQLException sqle ){
            throw( new SQLException( new StringBuffer().append("Remove data from table error: ").append(sqle.toString()).toString() ) );
        }finally{
        	try{
        		if( stmts != null )
        			stmts.close();
        		conn.close();
        	}catch( SQLException se ){
        		throw( new SQLException( new StringBuffer().append("Close Statment or connection error: ").append(se.toString()).toString() ) );
        	}
        }
    }

    /**
     * Deletes every mapping for the user and returns true even when no row matched, because the
     * affected-row count is ignored, unlike the three-argument remove, which throws on zero rows.
     */
    static public boolean remove(String userID) throws SQLException{
    	Connection conn = null;
    	try{
    		conn = getConnection();
    	}catch( Exception e ){
    		throw( new SQLException( new StringBuffer().append("Get Connection error: ").append(e.toString()).toString() ) );
    	}

    	PreparedStatement stmts = null;
        try{
	        stmts = conn.prepareStatement("delete from UserHostEventMap where userID=?");
	        stmts.clearParameters();
	        stmts.setString(1,userID);
	        stmts.executeUpdate();
            return true;
        }catch( SQLException sqle ){
            throw( new SQLException( new StringBuffer().append("Remove data from table error: ").append(sqle.toString()).toString() ) );
        }finally{
        	try{
        		if( stmts != null )
        			stmts.close();
        		conn.close();
        	}catch( SQLException se ){
        		// Throwing here replaces the true already being returned, so a close failure turns
        		// a completed delete into an exception.
        		throw( new SQLException( new StringBuffer().append("Close Statment or connection error: ").append(se.toString()).toString() ) );
        	}
        }
    }

    /**
     * Find from table
     * @param userID
     * @return List of UserHostEventMap objects, empty if none found.
     * @throws SQLException
     */
    static public List findByUserID(String userID) throws SQLException{
    	Connection conn = null;
    	try{
    		conn = getConnection();
    	}catch( Exception e ){
    		throw( new SQLException( new StringBuffer().append("Get Connection error: ").append(e.toString()).toString() ) );
    	}

    	PreparedStatement stmts = null;
    	ResultSet rs = null;
        try{
	        // No ORDER BY is given, so the list follows whatever order the database returns.
	        stmts = conn.prepareStatement("select userID,host,eventID from UserHostEventMap where userID=?" );
	        stmts.clearParameters();
	        stmts.setString(1,userID);
	        rs = stmts.executeQuery();
	
	        List result = new ArrayList();
	        while( rs.next() ){
	            // Each row gets a new object built through the setters, so its errorMsg starts
	            // null.
	            UserHostEventMap tmpUserHostEventMap = new UserHostEventMap();
	            tmpUserHostEventMap.setUserID(rs.getString("userID"));
	            tmpUserHostEventMap.setHost(rs.getString("host"));
	            tmpUserHostEventMap.setEventID(rs.getLong("eventID"));
	            result.add( tmpUserHostEventMap );
	        }

	        // An empty list means no match here, whereas UserData.findAll throws on zero rows.
	        return result;
        }catch( SQLException sqle ){
            throw( new SQLException( new StringBuffer().append("find from table error: ").append(sqle.toString()).toString() ) );
        }catch( ClassCastException cce ){
            throw( new SQLException( new StringBuffer().append("find from table error: ").append(cce.toString()).toString() ) );
        }finally{
            try{
            	if( rs != null )
            		rs.close();
            	if( stmts != null )
            		stmts.close();
            	conn.close();
            }catch( SQLException se ){
                // An exception thrown from this finally block replaces the list being returned or
                // the exception being thrown.
                throw( new SQLException( new StringBuffer().append("close ResultSet or Statment or connection error: ").append(se.toString()).toString() ) );
            }
        }
    }


    /**
     * Find from table
     * @param eventID
     * @return List of UserHostEventMap objects, empty if none found.
     * @throws SQLException
     */
    static public List findByEventID(long eventID) throws SQLException{
    	Connection conn = null;
    	try{
    		conn = getConnection();
    	}catch( Exception e ){
    		throw( new SQLException( new StringBuffer().append("Get Connection error: ").append(e.toString()).toString() ) );
    	}

    	PreparedStatement stmts = null;
    	ResultSet rs = null;
        try{
	        // Returns the rows for one event across all users and hosts.
	        stmts = conn.prepareStatement("select userID,host,eventID from UserHostEventMap where eventID=?" );
	        stmts.clearParameters();
	        stmts.setLong(1,eventID);
	        rs = stmts.executeQuery();

	        List result = new ArrayList();
	        while( rs.next() ){
	            UserHostEventMap tmpUserHostEventMap = new UserHostEventMap();
	            tmpUserHostEventMap.setUserID(rs.getString("userID"));
	            tmpUserHostEventMap.setHost(rs.getString("host"));
	            tmpUserHostEventMap.setEventID(rs.getLong("eventID"));
	            result.add( tmpUserHostEventMap );
	        }

	        return result;
        }catch( SQLException sqle ){
            throw( new SQLException( new StringBuffer().append("find from table error: ").append(sqle.toString()).toString() ) );
        }catch( ClassCastException cce ){
            throw( new SQLException( new StringBuffer().append("find from table error: ").append(cce.toString()).toString() ) );
        }finally{
            try{
            	if( rs != null )
            		rs.close();
            	if( stmts != null )
            		stmts.close();
            	conn.close();
            }catch( SQLException se ){
                throw( new SQLException( new StringBuffer().append("close ResultSet or Statment or connection error: ").append(se.toString()).toString() ) );
            }
        }
    }

    /**
     * Find from table by eventID; hostID is not used in the query.
     * @return List of UserHostEventMap objects, empty if none found.
     * @throws SQLException
     */
    static public List findByHostIDEventID(String hostID, long eventID) throws SQLException{
    	Connection conn = null;
    	try{
    		conn = getConnection();
    	}catch( Exception e ){
    		throw( new SQLException( new StringBuffer().append("Get Connection error: ").append(e.toString()).toString() ) );
    	}

    	PreparedStatement stmts = null;
    	ResultSet rs = null;
        try{
	        // Same query as findByEventID, so calls with hostID "a" and with "b" for the same
	        // eventID return the same rows.
	        stmts = conn.prepareStatement("select userID,host,eventID from UserHostEventMap where eventID=?" );
	        stmts.clearParameters();
	        stmts.setLong(1,eventID);
	        rs = stmts.executeQuery();
	
	        List result = new ArrayList();
	        while( rs.next() ){
	            UserHostEventMap tmpUserHostEventMap = new UserHostEventMap();
	            tmpUserHostEventMap.setUserID(rs.getString("userID"));
	            tmpUserHostEventMap.setHost(rs.getString("host"));
	            tmpUserHostEventMap.setEventID(rs.getLong("eventID"));
	            result.add( tmpUserHostEventMap );
	        }

	        // Empty when no row has this eventID; callers tell no match from failure by whether
	        // SQLException was thrown.
	        return result;
        }catch( SQLException sqle ){
            throw( new SQLException( new StringBuffer().append("find from table error: ").append(sqle.toString()).toString() ) );
        }catch( ClassCastException cce ){
            throw( new SQLException( new StringBuffer().append("find from table error: ").append(cce.toString()).toString() ) );
        }finally{
            try{
            	if( rs != null )
            		rs.close();
            	if( stmts != null )
            		stmts.close();
            	conn.close();
            }catch( SQLException se ){
                // As in the other finders, a close failure here replaces the result or exception
                // from the blocks above.
                throw( new SQLException( new StringBuffer().append("close ResultSet or Statment or connection error: ").append(se.toString()).toString() ) );
            }
        }
    }
}
