/*
 * Represents one RAID subsystem of a Host, identified by subID, and forwards every query, setting
 * and action to native methods that take that subID. Its controllers are discovered natively and
 * cached in a ControllerSet. getControllerSet builds that set on first use and reconciles it again
 * only after refresh() sets the isRefresh flag. getStatus and findController both read the cached
 * set, so getControllerSet must have run before either is called.
 */
package com.alderia.raid;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.xml.sax.InputSource;

public class Subsystem extends PMRaid
{
	private Host host=null;
	private String subID=null;		
	private ControllerSet ctrlSet=null;
	/**
	 * Starts true so the first getControllerSet call runs discovery; cleared after each
	 * reconciliation.
	 */
	private boolean isRefresh=true;
	
	private String schemaPath=null;

	
	public String getSchemaPath() {
		return schemaPath;
	}

	public void setSchemaPath(String schemaPath) {
		this.schemaPath = schemaPath;
	}
	
	public String getSubID()
	{
		return subID;
	}	
		
	public String getStatus()
	{
		// Folds the controller set status into three values: 0 is returned at once, 2 is passed
		// on, and any other value, including null, gives 1.
		String status="1";

		String ctrlSetStatus=ctrlSet.getStatus();
		if ( "0".equals(ctrlSetStatus) )
			return "0";

		if ( "2".equals(ctrlSetStatus) )
			status ="2";

		return status;
	}

	public Host getParent()
	{
		return host;
	}
	
	public Subsystem( Host host,String subID )
	{
		super();
	
		this.host=host;
		this.subID=subID;		
        this.deviceID = getAttributeOrg("modelName");

	}
	
	public void refresh()
	{
		this.isRefresh=true;
		this.attributeRefresh();
	}
	
	public Controller findController(String ctrlID)
	{
		Hashtable allCtrl = ctrlSet.getAllController();
		return (Controller)allCtrl.get(ctrlID);
	}
	    
	private native String apiGetUISchema( String subID );
	private native int apiGetAttribute( String subID,Hashtable nameSet );
	private native int apiSetAttribute( String subID,Hashtable nameSet );
	private native int apiAction( String subID,String name,String xmlAction );
	private native int apiDiscover( String subID,List ids );
	
	public String getUISchemaAttribute()
	{
		return apiGetUISchema(subID);
	}

	public InputSource getUISchema()
    {
		try
		{
			// The native call returns a file name that is resolved under schemaPath; if that file
			// cannot be opened, the name is printed and null is returned.
			return new InputSource(new FileInputStream(new File(schemaPath, apiGetUISchema(subID))));
		}
		catch ( IOException ioe )
		{
			System.out.println("apiGetUISchema: "+apiGetUISchema(subID));
        	return null;
		}
    }

	public int getAttribute( Hashtable nameSet )
	{
		return apiGetAttribute(subID,nameSet);
	}
	
	public int setAttribute( Hashtable nameSet )
	{
		return apiSetAttribute(subID,nameSet);
	}
	
	public int action(String name,String xmlAction)
	{
		try
		{
			// Any exception from the native call, not only an I/O one, is turned into -1.
			return apiAction(subID,name,xmlAction);
		}
		catch (Exception ioe)
		{
        	return -1;
		}		
	}

	public ControllerSet getControllerSet()
	{
		// Between refreshes the cached set is returned without calling native discovery again.
		if ( !isRefresh )
			return ctrlSet;

		List ids=new ArrayList();
		apiDiscover(subID,ids);
		
		if ( ctrlSet==null )
		{						
			ctrlSet=new ControllerSet();
			for ( int i=0;i<ids.size();i++ )
			{				
				String id=(String)ids.get(i);
				Controller ctrl=new Controller( this,subID,id );
				ctrlSet.addController( ctrl );				
			}			
		}
		else
		{
			// Reconciles in place so surviving Controller objects keep their identity: with A and
			// B cached and B and C discovered, A is removed, B is refreshed and C is created.
			Hashtable allCtrl=ctrlSet.getAllController();
			Enumeration ctrlKeys=allCtrl.keys();
			while ( ctrlKeys.hasMoreElements() )
			{
				String ctrlKey=(String)ctrlKeys.nextElement();
				if ( !ids.contains(ctrlKey) )
					allCtrl.remove(ctrlKey);								
			}
						
			for ( int i=0;i<ids.size();i++ )
			{
				String id=(String)ids.get(i);
				if ( allCtrl.containsKey(id) )
				{
					Controller ctrl=(Controller)allCtrl.get(id);
					ctrl.refresh();										
				}
				else
				{
					Controller ctrl=new Controller( this,subID,id );
					ctrlSet.addController( ctrl );						
				}				
			}			
		}
			
		isRefresh=false;
		return ctrlSet;
	}
}
