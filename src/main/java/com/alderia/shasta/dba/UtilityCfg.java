/*
 * Caches the UtilityCfg table as name-to-value pairs and answers setting lookups from that cache,
 * each getter falling back to a fixed default when a name is absent. load must run first: it
 * replaces the whole cache after a successful query, and before any load every getter returns its
 * default. getConfigValue is a one-shot form that makes and loads a fresh instance on each call.
 */
package com.alderia.shasta.dba;

import com.alderia.PreCondition;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * The application's settings, one UtilityCfg row (cfgName, cfgValue) each. A setting with no row
 * takes its default.
 */
public class UtilityCfg{
    /**
     * Filled only by load, and only with rows whose cfgValue is non-null.
     */
    private Hashtable cfg = new Hashtable();

    // Error Msg variable
    private String errorMsg = null;

    public int getEventRefresh() {
        try{
            // A stored value that is not an integer, such as "abc", also gives 30.
            return Integer.parseInt( get( "eventRefresh", "30" ) );
        }catch( NumberFormatException e ){
            return 30;
        }
    }
    public String getEmailServer() {
        return get( "emailServer", "localhost" );
    }
    public String getEmailSender() {
        return get( "emailSender", "" );
    }
    public String getEmailSubject() {
        return get( "emailSubject", PreCondition.EMAIL_SUBJECT );
    }

    public String getErrorMsg(){
        return errorMsg;
    }

    /**
     * Returns the stored value, or defaultValue when the name has no row or its row held a null
     * value.
     */
    private String get( String name, String defaultValue ){
        String value = (String)cfg.get( name );
        return value == null ? defaultValue : value;
    }

	private static Connection getConnection() throws NamingException, SQLException {
		Context ctx = new InitialContext( );
        DataSource ds = (DataSource)ctx.lookup("java:/comp/env/jdbc/database");
		 return ds.getConnection();
	}

    /**
     * Load every setting from database to this object.
     */
    public boolean load(){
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
	        stmts = conn.prepareStatement("select cfgName,cfgValue from UtilityCfg" );
	        rs = stmts.executeQuery();
	        // Cleared only after the query has run, so a failure in prepare or execute keeps the
	        // settings from the last load.
	        cfg.clear();
	        while( rs.next() ){
	            if( rs.getString("cfgValue") != null )
	                cfg.put( rs.getString("cfgName"), rs.getString("cfgValue") );
	        }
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
        		errorMsg = new StringBuffer().append("Close ResultSet, Statment or Connection error: " ).append(se.toString()).toString();
        	}
        }
    }

    /**
     * The stored value of one setting, or null when it has none.
     */
    public static String getConfigValue( String name ){
        UtilityCfg utlCfg = new UtilityCfg();
        // If load fails, cfg stays empty and null is returned.
        utlCfg.load();
        return (String)utlCfg.cfg.get( name );
    }
}
