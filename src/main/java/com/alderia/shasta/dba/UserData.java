/*
 * Maps one row of the UserData table to a Java object and moves it to and from the database behind
 * the JNDI data source java:/comp/env/jdbc/database. Passwords are kept as the Base64 text of
 * DataDigest.makeDigest over the password bytes: setPassword and load(String,String) encode plain
 * text, while setBase64Password and loadBase64 take the encoded form as is. The instance methods
 * load, store, create and remove report failure by returning false and leaving a message in
 * errorMsg. The static remove, find and findAll throw SQLException instead. Each database method
 * opens its own connection and closes it in a finally block before it returns.
 */
package com.alderia.shasta.dba;

import com.alderia.secure.DataDigest;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class UserData{
    /**
     * Column values of one row; they start null and are filled by the setters, by loadBase64, or
     * by find and findAll.
     */
    private String userID = null;
    /**
     * Holds the Base64 digest form that the password column stores and that loadBase64 compares
     * against; setPassword encodes plain text before placing it here.
     */
    private String password = null;
    private String displayName = null;
    private String eMail = null;
    private String netSendIP = null;
    /**
     * Shared by setPassword and load(String,String) so both produce the same encoding that
     * loadBase64 compares with the stored column.
     */
    private Base64.Encoder base64Enc = Base64.getEncoder();

    // Error Msg variable
    private String errorMsg = null;


    public String getUserID() {
        return userID;
    }
    public void setUserID(String userID) {
        this.userID = userID;
    }

    /**
     * This method will transfer plain text password to digested & BASE64 encoded value.
     */
    public void setPassword(String password) {
        // getBytes uses the platform default charset, so the same text can give different bytes on
        // machines with other defaults; a null argument throws NullPointerException here.
        this.password = base64Enc.encodeToString(DataDigest.makeDigest(password.getBytes()));
    }
    public String getPassword() {
        return password;
    }
    /**
     * Stores the value unchanged, for text already in the encoded form, as find and findAll do
     * with the password column.
     */
    public void setBase64Password(String base64Password) {
        this.password = base64Password;
    }

    public String getDisplayName() {
        return displayName;
    }
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getEMail() {
        return eMail;
    }
    public void setEMail(String eMail) {
        this.eMail = eMail;
    }

    public String getNetSendIP() {
        return netSendIP;
    }
    public void setNetSendIP(String netSendIP) {
        this.netSendIP = netSendIP;
    }

    /**
     * Returns the message left by the most recent failing call on this object; successful calls do
     * not reset it, so check the boolean result first.
     */
    public String getErrorMsg(){
        return errorMsg;
    }

	/**
	 * Looks up the DataSource bound at the JNDI name on every call and takes a fresh connection
	 * from it; each caller closes that connection in its finally block.
	 */
	private static Connection getConnection() throws NamingException, SQLException {
		Context ctx = new InitialContext( );
        DataSource ds = (DataSource)ctx.lookup("java:/comp/env/jdbc/database");
		 return ds.getConnection();
	}
	
    /**
     * Load data from database point to this object. userID & password must be initialize prior calling this method.
     */
    public boolean load(){
        // Uses the already encoded password field, so set it through setPassword or
        // setBase64Password first; a null field ends in NullPointerException at the equals call in
        // loadBase64, which is not caught there.
        return loadBase64( userID, password );
    }
    /**
     * Load data from database point to this object.
     * The transfered password is plain text password.
     */
    public boolean load( String userID, String password ){
        // Encodes the plain text the same way setPassword does, so load(id, pw) checks the same
        // value that setPassword(pw) followed by store() wrote.
        return loadBase64( userID, base64Enc.encodeToString(DataDigest.makeDigest(password.getBytes())) );
    }
    /**
     * Load data from database point to this object.
     * The transfered password is digested and BASE64 encoded value.
     */
    public boolean loadBase64( String userID, String base64Password ){
    	Connection conn = null;
    	// On connection failure the method returns before the main try block, so the finally block
    	// below never sees a null conn.
    	try{
    		conn = getConnection();
    	}catch( Exception e ){
    		errorMsg = new StringBuffer().append("Get Connection error: ").append(e.toString()).toString();
    		return false;
    	}

    	PreparedStatement stmts = null;
    	ResultSet rs = null;
        try{
	        stmts = conn.prepareStatement("select userID,password,displayName,eMail,netSendIP from UserData where userID=?" );
	        stmts.clearParameters();
	        stmts.setString(1,userID);
	        rs = stmts.executeQuery();
	
	        // Only the first matching row is read; an unknown userID and a wrong password leave
	        // different errorMsg texts.
	        if (!rs.next()){
	            errorMsg="invalid userID";
	            return false;
	        }
	
	        // Compares the encoded strings exactly; the fields change only after both checks pass,
	        // so a failed login leaves the earlier values in place.
	        if (!base64Password.equals(rs.getString("password"))){
	            errorMsg="invalid password";
	            return false;
	        }
	
	        // Takes userID from the row rather than from the argument, so later store or remove
	        // calls use the database's value.
	        this.userID=rs.getString("userID");
	        this.password=rs.getString("password");
	        this.displayName=rs.getString("displayName");
	        this.eMail=rs.getString("eMail");
	        this.netSendIP=rs.getString("netSendIP");
	        return true;
        }catch( SQLException sqle ){
            errorMsg = new StringBuffer().append("Query table error: ").append(sqle.toString()).toString();
            return false;
        }finally{
        	// Runs after every return above; a close failure overwrites errorMsg but does not
        	// change the boolean already chosen, so true can come with a non-null errorMsg.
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
     * Store data of this object to database.
     */
    public boolean store(){
    	Connection conn = null;
    	try{
    		conn = getConnection();
    	}catch( Exception e ){
    		errorMsg = new StringBuffer().append("Get Connection error: ").append(e.toString()).toString();
    		return false;
    	}

    	PreparedStatement stmts = null;
        try{
	        // Writes every column from the current fields, nulls included, keyed by userID, so
	        // userID itself cannot be changed this way.
	        stmts = conn.prepareStatement("update UserData set password=?,displayName=?,eMail=?,netSendIP=? where userID=?");
	        stmts.clearParameters();
	        stmts.setString(1,password);
	        stmts.setString(2, displayName);
	        stmts.setString(3,eMail);
	        stmts.setString(4, netSendIP);
	        stmts.setString(5, userID);
	        int updateRow = stmts.executeUpdate();
	        // Zero rows means no row has this userID; store does not fall back to an insert, which
	        // is what create is for.
	        if( updateRow > 0 ){
	            return true;
	        }else{
	            errorMsg = "Update into table fail.";
	            return false;
	        }
        }catch( SQLException sqle ){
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
	        // Inserts the fields as they are, so fill the password through setPassword or
	        // setBase64Password first; any database rejection, for example of a duplicate key,
	        // arrives as SQLException and ends up in errorMsg.
	        stmts = conn.prepareStatement("insert into UserData(userID,password,displayName,eMail,netSendIP) values(?,?,?,?,?)");
	        stmts.clearParameters();
	        stmts.setString(1,userID);
	        stmts.setString(2,password);
	        stmts.setString(3, displayName);
	        stmts.setString(4,eMail);
	        stmts.setString(5, netSendIP);
	        int updateRow = stmts.executeUpdate();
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
            // Turns the static method's exception into the boolean and errorMsg style; the message
            // already carries the wrapped cause text.
            return remove( userID );
        }catch(SQLException e){
            errorMsg = e.toString();
            return false;
        }
    }
    /**
     * Remove the user with the given userID from database.
     * @throws SQLException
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
	        stmts = conn.prepareStatement("delete from UserData where userID=?");
	        stmts.clearParameters();
	        stmts.setString(1,userID);
	        int updateRow = stmts.executeUpdate();
	        // The zero-row exception thrown here is caught by the catch just below and wrapped
	        // again, so a missing user yields "Remove data from table error:
	        // java.sql.SQLException: Delete data fail.".
	        if( updateRow > 0 ){
	            return true;
	        }else{
	            throw( new SQLException( "Delete data fail.") );
	        }
        }catch( SQLException sqle ){
            throw( new SQLException( new StringBuffer().append("Remove data from table error: ").append(sqle.toString()).toString() ) );
        }finally{
        	// An exception thrown from this finally block replaces whatever the try or catch was
        	// returning or throwing.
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
     * Find the user with the given userID.
     * @throws SQLException
     */
    static public UserData find(String userID) throws SQLException{
    	Connection conn = null;
    	try{
    		conn = getConnection();
    	}catch( Exception e ){
    		throw( new SQLException( new StringBuffer().append("Get Connection error: ").append(e.toString()).toString() ) );
    	}

    	PreparedStatement stmts = null;
    	ResultSet rs = null;
        try{
	        stmts = conn.prepareStatement("select userID,password,displayName,eMail,netSendIP from UserData where userID=?" );
	        stmts.clearParameters();
	        stmts.setString(1,userID);
	        rs = stmts.executeQuery();
	
	        // This exception is rewrapped by the catch below, so callers see it behind the "find
	        // from table error: " prefix.
	        if (!rs.next()){
	            throw( new SQLException( "No such user.") );
	        }
	
	        UserData tmpUserData = new UserData();
	        tmpUserData.setUserID( rs.getString("userID") );
	        // Uses setBase64Password because the column already holds the encoded text;
	        // setPassword would encode it a second time.
	        tmpUserData.setBase64Password( rs.getString("password") );
	        tmpUserData.setDisplayName( rs.getString("displayName") );
	        tmpUserData.setEMail( rs.getString("eMail" ) );
	        tmpUserData.setNetSendIP( rs.getString("netSendIP") );
	
	        return tmpUserData;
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
     * Find all users ordered by displayName.
     * @throws SQLException
     */
    static public List findAll() throws SQLException{
    	Connection conn = null;
    	try{
    		conn = getConnection();
    	}catch( Exception e ){
    		throw( new SQLException( new StringBuffer().append("Get Connection error: ").append(e.toString()).toString() ) );
    	}

    	PreparedStatement stmts = null;
    	ResultSet rs = null;
        try{
	        // Reads every row with no filter, ordered by displayName, including each user's stored
	        // password text.
	        stmts = conn.prepareStatement("select userID,password,displayName,eMail,netSendIP from UserData order by displayName" );
	        stmts.clearParameters();
	        rs = stmts.executeQuery();
	
	        // The list is untyped; each element is a UserData.
	        List result = new ArrayList();
	        while( rs.next() ){
	            UserData tmpUserData = new UserData();
	            tmpUserData.setUserID(rs.getString("userID") );
	            tmpUserData.setBase64Password(rs.getString("password"));
	            tmpUserData.setDisplayName(rs.getString("displayName"));
	            tmpUserData.setEMail(rs.getString("eMail"));
	            tmpUserData.setNetSendIP(rs.getString("netSendIP"));
	            result.add(tmpUserData);
	        }

	        // Zero rows end in an exception rather than an empty list, wrapped again by the catch
	        // below, so callers must catch SQLException to handle an empty table.
	        if( result.size() <= 0 ){
	        	throw( new SQLException( "No such row.") );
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
}
