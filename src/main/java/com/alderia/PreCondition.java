/*
 * Holds build-wide feature switches and display strings as interface constants that any class can
 * read by name. Fields declared in an interface are implicitly public, static and final. Each
 * boolean or String literal here is a compile-time constant and is copied into the classes that
 * read it, so changing a value means recompiling those classes as well. SERVER_HOME is the one
 * value read at run time.
 */
package com.alderia;

public interface PreCondition
{
	// Runtime mode
	static final boolean TEST       			= true;
	/**
	 * The switches here are fixed when compiled, so code guarded by a false switch can be dropped
	 * from classes that test it.
	 */
	static final boolean DEBUG    				= false;
	static final boolean CHANNEL_VITESSE 		= false;
	static final boolean CHANNEL_H3C     		= false;
	static final boolean CHANNE_ROAKBLE  		= false;
	static final boolean ACER               	= false;
	static final boolean REDUCEDSIZE       		= false;
	static final boolean BROWSER_POPUP          = true;			
        
	
	/**
	 * Read once, when the interface is first initialized. It is null if the jetty.home property is
	 * not set, so callers must handle null.
	 */
	final static String SERVER_HOME = System.getProperty("jetty.home"); 
        
	final static String RELEASED_DATE  = "Apr 6, 2009";

    // System Information
    static final boolean CHANNEL        = true;

    // E-mail
    static final boolean EMAIL          = true; // E-mail Notification
    static final boolean EMAIL_CC       = false;

    static final boolean NETSEND        = true;     // Network send Message

    // User Access
    static final boolean LOGIN          = true;
    static final boolean USER           = true; // Create New User Access
    static final boolean MULTI_USER     = true;

    // Help
    static final boolean HELP           = true;

    static final boolean LANGUAGE       = true;
    static final boolean CONTACT_US     = true;
    static final boolean MULTI_HELP     = false;

    static final boolean CHECK_LOCAL    = true;
    static final boolean ONLYLOCAL      = false;
    /**
     * Only the value is held here; any use of it lies in code that reads this constant.
     */
    static final boolean HOST_IP_FOLLOW_LOGIN_IP = true;
    
    static final boolean CHECK_SECTOR_SIZE = false;
    static final boolean ESMTPSupport      = true;

    //-------------------------------
    // String Constant used in WebPAM
    //-------------------------------

    // Company
    static final String COMPANY         = "Acme";
    static final String COPYRIGHT_YEAR  = "2004 - 2009";
    static final String COMPANY_WEBSITE = "http://www.vendor.example/";

    // Application Name
    static final String APP_NAME        = "WebPAM";

    /**
     * Returned unchanged by Host.getVersion.
     */
    static final String VERSION  		= "2.2.0.81";
    static final String HELP_DIR        = "help/channel/";

    static final String PIC_LOGO        = "ind1-title-new.gif";

    static final String EMAIL_SUBJECT   = "Acme Controller Error";
}
