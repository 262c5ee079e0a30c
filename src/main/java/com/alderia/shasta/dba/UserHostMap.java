/*
 * Reads one user's rights on one host from the UserHostMap table into this object's fields,
 * through a DataSource looked up in JNDI. load opens its own connection per call, copies the
 * matching row into the fields and returns true; on any failure it returns false and leaves the
 * reason in errorMsg. The getters return the fields as the last successful load set them, or
 * NOPERMISSION before any.
 */
package com.alderia.shasta.dba;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * The rights of one user on one host. A right is NOPERMISSION or PERMISSION; a user with no row
 * for the host has none.
 */
public class UserHostMap{
    /**
     * The right fields start at NOPERMISSION; load copies the column values as they stand, so a
     * field holds whatever integer its row stores.
     */
    public static final int NOPERMISSION = 0;
    public static final int PERMISSION = 1;

    private String userID = null;
    private String host = null;
    private int creation = NOPERMISSION;
    private int deletion = NOPERMISSION;
    private int maintenance = NOPERMISSION;
    private int eventNotification = NOPERMISSION;

    // Error Msg variable
    private String errorMsg = null;

    public int getCreation() {
        return creation;
    }

    public int getDeletion() {
        return deletion;
    }

    public int getMaintenance() {
        return maintenance;
    }

    public int getEventNotification() {
        return eventNotification;
    }

    public String getErrorMsg(){
        return errorMsg;
    }

	/**
	 * Looks up the DataSource afresh on each call; a NamingException or SQLException reaches
	 * load's catch of Exception.
	 */
	private static Connection getConnection() throws NamingException, SQLException {
		Context ctx = new InitialContext( );
        DataSource ds = (DataSource)ctx.lookup("java:/comp/env/jdbc/database");
		 return ds.getConnection();
	}

    /**
     * Load the rights of userID on host to this object.
     */
    public boolean load( String userID, String host ){
    	Connection conn = null;
    	try{
    		conn = getConnection();
    	}catch( Exception e ){
    		errorMsg = new StringBuffer().append("Get Connection error: ").append(e.toString()).toString();
    		return false;
    	}

    	PreparedStatement stmts = null;
    	ResultSet rs = null;
        try{
	        // Bound parameters keep userID and host out of the SQL text; only the first row read
	        // is used.
	        stmts = conn.prepareStatement("select userID,host,creation,deletion,maintenance,eventNotification from UserHostMap where userID=? and host=?" );
	        stmts.clearParameters();
	        stmts.setString(1,userID);
	        stmts.setString(2,host);
	        rs = stmts.executeQuery();

	        // With no row, the fields keep their previous values and false is returned.
	        if (!rs.next()){
	            errorMsg="No such item.";
	            return false;
	        }

	        this.userID=rs.getString("userID");
	        this.host=rs.getString("host");
	        this.creation=rs.getInt("creation");
	        this.deletion=rs.getInt("deletion");
	        this.maintenance=rs.getInt("maintenance");
	        this.eventNotification=rs.getInt("eventNotification");

            return true;
        }catch( SQLException sqle ){
            errorMsg = new StringBuffer().append("Query table error: ").append(sqle.toString()).toString();
            return false;
        }finally{
        	// Runs after either return. A close failure only overwrites errorMsg; the return value
        	// already chosen stands. conn is non-null here because a failed getConnection returned
        	// earlier.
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
}
