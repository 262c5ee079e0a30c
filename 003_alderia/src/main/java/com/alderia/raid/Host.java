package com.alderia.raid;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Represents the local host: finds its address and name, and keeps a lazily rebuilt set of the
 * subsystems discovered through the native library.
 */
public class Host 
{
	private SubsystemSet subSet=null;
	private boolean isRefresh=true;

	private String hostID=null;
	private String host=null;
	private String hostAddress=null;
	private String hostName=null;
	private String deviceID=null;

	/**
	 * The native methods below cannot be bound until this library is loaded, so it is loaded once
	 * when the class is first used.
	 */
	static
	{
		System.loadLibrary("pmsjni");
	}
	public String getHostID() 
	{
		return hostID;
	}
    
    public String getDeviceID() 
	{
		return deviceID;
	}
    
	public String getHost()
	{
		return host;
	}

	public String getHostAddress()
	{
	    return hostAddress;
	}
    
	public String getHostName()
	{
		return hostName;
	}

	/**
	 * Status codes are strings: "0" from the subsystem set wins outright, "2" is passed on, and
	 * any other value reports "1". Throws if getSubsystemSet has never run, since subSet is still
	 * null.
	 */
	public String getStatus()
	{
		String status="1";

		String subSetStatus=subSet.getStatus();
		if ( "0".equals(subSetStatus) )
			return "0";

		if ( "2".equals(subSetStatus) )
			status ="2";

		return status;
	}
	
	private native int apiInitiate();
	private native int apiFinalize();
	private native int apiDiscover(List ids);

	/**
	 * displayName is accepted but never stored.
	 */
	public Host( String hostID,String host,String displayName )
	{
	    this();
	    this.hostID = hostID;
	    this.host = host;
	    initHost();
	}
	
	/**
	 * A failed native initialisation is only printed, so the object is still built and later
	 * native calls run regardless.
	 */
	public Host()
	{
		try
		{
			this.apiInitiate();
		}
		catch( Exception e )
		{
			System.out.println("e: "+e.toString());
		}		
	}
	/**
	 * Only the address is looked for on non-Windows systems, so hostName stays null there and
	 * falls back to "localhost" below.
	 */
	public void initHost()
	{
        String osname=System.getProperty("os.name");
        String tmpaddress = "127.0.0.1";
        if(!osname.toLowerCase().startsWith("windows")) 
        {
	        try 
	        { 
	            Runtime runtime = Runtime.getRuntime();
	            Process p  = runtime.exec("ifconfig");

	            BufferedReader buffIn = new BufferedReader(new InputStreamReader(p.getInputStream()));
	               
	            String str="";
	  
	            while ( ( str = buffIn.readLine() ) != null) {
	                int n=str.indexOf("inet addr:");
	                int n1=str.indexOf(" ",n+10);
	                if(n>0) {
	                	str=str.substring(n+10,n1);
	                	tmpaddress = str;
	                    break;
	                }
	            }      
	            buffIn.close();
	        }
	        catch (IOException e) 
	   	    {
	   	       System.out.println(e.toString());
	   	    }
		}
        else
        {
	        try
	        {
		    	hostName = InetAddress.getLocalHost().getHostName();
		    	InetAddress addresses[] = InetAddress.getAllByName(hostName);
		    	for(int i=0; i<addresses.length;i++){
		    	InetAddress ip=addresses[i];
		    	String address=ip.getHostAddress();
		    	if(!address.startsWith("127.0.0.")){
		    	tmpaddress = address;
		    	break;
		    	}
		         }
		    }catch(Exception e){
		    	System.out.println("e: "+e.toString());
		    }
        }
        hostAddress = tmpaddress;
        if ( hostAddress==null )
        	hostAddress="127.0.0.1";

        if(hostName == null)
        	hostName = "localhost";
        
        // The device ID is the host address, so two hosts reporting the same address share one ID.
        deviceID = hostAddress;
	}

	/**
	 * Releases the native session opened in the constructor when the object is collected.
	 */
	protected void finalize() throws Throwable
	{
		this.apiFinalize();
		super.finalize();
	}

	/**
	 * Returns the cached set until refresh() is called, then asks the native layer for current
	 * IDs. Known subsystems are kept and refreshed in place, vanished ones are dropped and new
	 * ones are added, so callers holding a Subsystem keep a live object.
	 */
	public SubsystemSet getSubsystemSet()
	{
		if ( !isRefresh )
			return subSet;

		List ids=new ArrayList();
		apiDiscover(ids);
		if ( subSet==null )
		{
			subSet=new SubsystemSet();
			for ( int i=0;i<ids.size();i++ )
			{				
				String id=(String)ids.get(i);
				Subsystem sub=new Subsystem( this,id );
				subSet.addSubsystem( sub );				
			}			
		}
		else
		{
			// Removing entries while the key Enumeration runs is tolerated by Hashtable; keys
			// removed before they are reached are not returned.
			Hashtable allSub=subSet.getAllSubsystem();
			Enumeration subKeys=allSub.keys();
			while ( subKeys.hasMoreElements() )
			{
				String subKey=(String)subKeys.nextElement();
				if ( !ids.contains(subKey) )
					allSub.remove(subKey);								
			}
						
			for ( int i=0;i<ids.size();i++ )
			{
				String id=(String)ids.get(i);

				if ( allSub.containsKey(id) )
				{
					Subsystem sub=(Subsystem)allSub.get(id);
					sub.refresh();										
				}
				else
				{
					Subsystem sub=new Subsystem( this,id );
					subSet.addSubsystem( sub );						
				}				
			}			
		}

		isRefresh=false;

		return subSet;
	}

	public void refresh()
	{
		isRefresh=true;
	}
    
    /**
     * Builds a label from /etc/issue with "Welcome to" removed and each line cut just after
     * "Kernel". For "Ubuntu Kernel \r" that gives "Ubuntu Kernel". The label is followed by the
     * given name and the OS version. On a read error the given name is returned unchanged.
     */
    public String getLinuxOS(String Linux)
    {
        String osname = Linux;     
        
        try
        {
            File file = new File("/etc/issue");
            if ( file.exists() ) 
            {  
                BufferedReader bfr = new BufferedReader(new FileReader(file));
                String readStr = "", tmpStr = "";
                while(( readStr = bfr.readLine()) != null) 
                {
                    readStr = readStr.replaceAll("Welcome to","");
            	    int n = readStr.indexOf("Kernel");
                    if(n > 0 || readStr.startsWith("Kernel"))
                    {
                        readStr = readStr.substring(0, n + 6);
                    }
                    tmpStr += readStr;
                }
                bfr.close();
                osname = tmpStr + " " + Linux + getOSVersion();
            }
            else
            {
                osname = Linux + getOSVersion();
            }
        } 
        catch (FileNotFoundException ex) {
            System.out.println("------open error----------" + ex.toString());
        } 
        catch (IOException ex) {
            System.out.println("------open error----------" + ex.toString());
        }
        catch (NullPointerException npe){
            System.out.println("------open error----------" + npe.toString());
        }
        
        return osname;
    }
    
    public String getOSName()
    {
    	String osName=System.getProperty("os.name");
    
    if(!osName.toLowerCase().startsWith("windows")) 
    {
    	osName = getLinuxOS(osName);
    }
    
    	return osName;
    }
    
    public String getOSVersion()
    {
    	return System.getProperty("os.version");
    }
    
    public String getJVMName()
    {
    	return System.getProperty("java.vm.name");
    }
    
    public String getJVMVersion()
    {
    	return System.getProperty("java.vm.version");
    }
    
    public String getJVMVender()
    {
    	return System.getProperty("java.vm.vendor");
    }
    
	public String getVersion()
	{
		return "2.2.0.23";
	}
}
