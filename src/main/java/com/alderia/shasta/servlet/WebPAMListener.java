/*
 * Ties the web application's lifecycle to shared resources. On startup it makes sure two Timer
 * objects are stored as application attributes, reusing any already there. On shutdown it walks
 * the hosts, subsystems and controllers held by the stored product bean to release each, then
 * cancels both timers. The two shutdown steps sit in separate try blocks, so a failure while
 * releasing still lets the timers be cancelled.
 */
package com.alderia.shasta.servlet;

import com.alderia.Debug;
import com.alderia.raid.Controller;
import com.alderia.raid.Host;
import com.alderia.raid.Subsystem;
import com.alderia.shasta.javabean.ProductBean;

import java.util.Enumeration;
import java.util.Timer;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class WebPAMListener implements ServletContextListener{

	
	public void contextInitialized(ServletContextEvent sce){
		Debug.trace("Version :2.2.0.81");
		Debug.trace("WebPAM init start");
		
		ServletContext application = sce.getServletContext();		
		// Locking on the context makes each check-then-store of a timer attribute one step for any
		// other code that synchronizes on the same context object.
		synchronized(application)
		{
			Timer timerScheduler = (Timer) application.getAttribute("timer.Scheduler");
			if(timerScheduler == null)
			{
				timerScheduler = new Timer();
			}
			// This also runs when the timer already existed; it then stores the same object again.
			application.setAttribute("timer.Scheduler", timerScheduler );
	     
			Timer timerScheduleQueue = (Timer) application.getAttribute("timer.ScheduleQueue");					
			if(timerScheduleQueue==null) 
			{
				timerScheduleQueue = new Timer();
			}
			application.setAttribute("timer.ScheduleQueue", timerScheduleQueue );
		}
		Debug.trace("WebPAM init end ");
		
		
	}
	
	public void contextDestroyed(ServletContextEvent sce){
		Debug.trace("WebPAM destroy start");
        
        ServletContext application = sce.getServletContext();

        //	release i2API
        try {
        	ProductBean productBean = (ProductBean) application.getAttribute("productBean");
        	for(Enumeration enumHost = productBean.getHostSet().getAllHost().elements(); enumHost.hasMoreElements() ;) 	
        	{	
                Host host = (Host) enumHost.nextElement();
                
		        // Each host's controllers, across all its subsystems, are released before the host
		        // itself at the release call below.
		        for(Enumeration enumSubs = host.getSubsystemSet().getAllSubsystem().elements(); enumSubs.hasMoreElements() ;) 
		        {	
	            	Subsystem sub = (Subsystem) enumSubs.nextElement();
		            
		            for(Enumeration enumCtrls = sub.getControllerSet().getAllController().elements(); enumCtrls.hasMoreElements() ;) 
		            {	   				   		
				   		Controller ctrl = (Controller) enumCtrls.nextElement();
				   		ctrl.release() ;							    					   		
		            }

		        }

		        Debug.trace("release i2api");
		        host.release();
        	}
        }
        catch(Exception e)
        {
    		Debug.trace("Release controller fail:" + e.toString()); 
        }

		// cancle timer
        try {
			Timer timerScheduler = (Timer) application.getAttribute("timer.Scheduler");
			// The null checks cover a timer attribute that was never stored.
			if(timerScheduler != null)	timerScheduler.cancel();

	 		Timer timerScheduleQueue = (Timer) application.getAttribute("timer.ScheduleQueue");			
	 		if(timerScheduleQueue != null) timerScheduleQueue.cancel();
        }
        catch(Exception e)
        {
    		Debug.trace("Cancle schedule fail:" + e.toString()); 
        }
        
        
		Debug.trace("WebPAM destroy End ");
	}

}
