/*
 * Models the local machine that sits above the RAID objects. A static block loads the native
 * library, the constructor starts the native layer, and initHost works out the OS name, the host
 * name and an address. getSubsystemSet finds subsystems through JNI and keeps them in subSet until
 * refresh sets isRefresh again. Event notices go either to native Windows balloon messages, which
 * only send once a ready flag has been set from outside, or to a SystemEventDialog shared by all
 * instances. getStatus reads the cached set, so getSubsystemSet must run first.
 */
package com.alderia.raid;

import com.alderia.Debug;
import com.alderia.raid.util.SystemEventDialog;
import com.alderia.shasta.dba.EventLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;

public class Host
{
	static
	{
		// Runs once, when the class is loaded, before any native method here can be called. If the
		// library cannot be found, loading the class fails.
		System.loadLibrary("pmsjni");
	}
	private SubsystemSet subSet = null;
	/**
	 * When true, the next call to getSubsystemSet runs native discovery again instead of returning
	 * the cached set.
	 */
	private boolean isRefresh = true;
	private String hostID = null;
	private String host = null;
	private String hostAddress = null;
	private String hostName = null;
	private String deviceID = null;

	/**
	 * Static, so every Host shares one dialog. It is created only through getEventDialog.
	 */
	private static SystemEventDialog evtDialog = null;
	public boolean isOSVista = false;

	// JNI call
	private native int apiInitiate();
	private native int apiFinalize();
	private native int apiDiscover(List ids);
	private native String apiGetHostOSName();
	private native void showBalloonMsg(String head, String desc, int type);
        public static native String getNativeLocalTime();
        public static native int  getNativeDayInWeek();


	
	/**
	 * Static and overwritten by every call to initHost. The OS checks read it and assume initHost
	 * has already run.
	 */
	private static String fullOSName = null;
	/**
	 * Read by addEventDataToMemoryMapping before any balloon is sent. It starts false, so no
	 * balloon is sent until setWinBalloonMsgReady(true) is called.
	 */
	private volatile Boolean isWinBalloonMsgReady = Boolean.FALSE;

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
         * A subset status of "0" or "2" is passed through, and any other value becomes "1". Throws
         * a NullPointerException if subSet has not been built yet.
         */
        public String getStatus()
        {
                String status = "1";
                String subSetStatus = subSet.getStatus();
                if ("0".equals(subSetStatus))
                {
                    status = "0";
                    return "0";
                }
                else if ("2".equals(subSetStatus))
                {
                    status = "2";
                }
                return status;
           
        }

	/**
	 * If the constructor throws, null is returned and the next call tries again.
	 */
	public SystemEventDialog getEventDialog()
	{
		if (evtDialog == null)
		{
			try
			{
				evtDialog = new SystemEventDialog();
			}
			catch (Exception e)
			{
				Debug.trace("Cannot create SystemEventDialog:" + e.toString());
			}
		}
		return evtDialog;
	}

	/**
	 * Chains to the no-arg constructor so the native layer starts before initHost runs.
	 */
	public Host(String hostID, String host, String displayName)
	{
		this();
		this.hostID = hostID;
		this.host = host;
		initHost();
	}

	public Host()
	{
		
		try
		{
			this.apiInitiate();
		}
		catch (Exception e)
		{
			Debug.trace("Host-e: " + e.toString());
		}
	}

	/**
	 * Starts from the loopback address as a default. Off Windows, it takes the first ifconfig line
	 * where "inet addr:" appears after column 0, and reads the text from the end of that
	 * 10-character label up to the next space. On Windows, it takes the first resolved address of
	 * the host name that does not start with "127.0.0.".
	 */
	public void initHost()
	{
		fullOSName = getOSName();

		String osName = System.getProperty("os.name");
		String tmpaddress = "127.0.0.1";
		
		if (!osName.toLowerCase().startsWith("windows"))
		{
			BufferedReader buffIn;
			String str = "";

			try
			{
				try
				{
					this.hostName = InetAddress.getLocalHost().getHostName();
				}
				catch (UnknownHostException e)
				{
					this.hostName = "localhost";
				}


				Runtime runtime = Runtime.getRuntime();
				Process process = runtime.exec("ifconfig");
				buffIn = new BufferedReader(new InputStreamReader(process.getInputStream()));
				while ((str = buffIn.readLine()) != null)
				{
					int n = str.indexOf("inet addr:");
					int n1 = str.indexOf(" ", n + 10);
					// n must be above 0, so a line that starts exactly with the label is skipped.
					// Lines from ifconfig are normally indented.
					if (n > 0)
					{
						str = str.substring(n + 10, n1);
						tmpaddress = str;
						break;
					}
				}
				buffIn.close();
			}
			catch (IOException e)
			{
				Debug.trace("Host-initHost" + e.toString());
			}
		}
		else
		{
			try
			{
				this.hostName = InetAddress.getLocalHost().getHostName();
				InetAddress[] allAddress = InetAddress.getAllByName(this.hostName);
				for (int i = 0; i < allAddress.length; i ++)
				{
					InetAddress ip = allAddress[i];
					String address = ip.getHostAddress();
					if (!address.startsWith("127.0.0."))
					{
						tmpaddress = address;
						break;
					}
				}
			}
			catch (Exception e)
			{
				Debug.trace("Host-e: " + e.toString());
			}
		}
		this.hostAddress = tmpaddress;
		if (hostAddress == null)
			this.hostAddress = "127.0.0.1";
		if (hostName == null)
			this.hostName = "localhost";
		// The device ID is the chosen address, so it changes whenever the address does.
		this.deviceID = this.hostAddress;
	}

	/**
	 * On the first build, one Subsystem is made for each discovered ID. Later builds remove the
	 * subsystems whose IDs were not reported, refresh the ones that remain, and add new ones. The
	 * flag is cleared afterwards, so repeated calls return the same set without discovery until
	 * refresh is called.
	 */
	public SubsystemSet getSubsystemSet()
	{
		if (!isRefresh)
		{
			return subSet;
		}
		List ids = new ArrayList();
		// The native call fills ids in place, and its return code is not checked.
		apiDiscover(ids);
		if (subSet == null)
		{
			subSet = new SubsystemSet();
			for (int i = 0; i < ids.size(); i ++)
			{
				String id = (String) ids.get(i);
				Subsystem sub = new Subsystem(this, id);
				subSet.addSubsystem(sub);
			}
		}
		else
		{
			Hashtable allSub = subSet.getAllSubsystem();
			Enumeration subKeys = allSub.keys();
			while (subKeys.hasMoreElements())
			{
				String subKey = (String) subKeys.nextElement();
				if (!ids.contains(subKey))
				{
					allSub.remove(subKey);
				}
			}
			for (int i = 0; i < ids.size(); i ++)
			{
				String id = (String) ids.get(i);
				if (allSub.containsKey(id))
				{
					Subsystem sub = (Subsystem)allSub.get(id);
					sub.refresh();
				}
				else
				{
					Subsystem sub = new Subsystem(this, id);
					subSet.addSubsystem(sub);
				}
			}

		}
		this.isRefresh = false;
		return subSet;
	}

	/**
	 * close the objects.
	 *
	 * @throws Throwable
	 */
	@Override
	protected void finalize() throws Throwable
	{
		this.release();
		super.finalize();
	}

	/**
	 * close the objects .
	 */
	public void release()
	{
		this.apiFinalize();
		return;
	}

	/**
	 * Only marks the cache as stale. Discovery happens on the next call to getSubsystemSet.
	 */
	public void refresh()
	{
		this.isRefresh = true;
	}

        // For cross platform WebPAM
        public String getLinuxOS(String Linux)
        {
            BufferedReader bfr;
            String osname = Linux;
            String readStr = "";
            try
            {
                File file = new File("/etc/issue");
                if (file.exists())
                {
                    bfr = new BufferedReader(new FileReader(file));
                    String tmpStr = "";
                    while ((readStr = bfr.readLine()) != null)
                    {
                        readStr = readStr.replaceAll("Welcome to", "");
                        int n = readStr.indexOf("Kernel");
                        if (n > 0 ||  (readStr.startsWith("Kernel") == true ) )
                        {
                            readStr = readStr.substring(0, n + 6);
                        }
                        tmpStr = tmpStr + readStr;
                    }
                    bfr.close();
                    osname = tmpStr + " " + Linux +getOSVersion();
                }
                else
                {
                    osname = Linux + getOSVersion();
                }
            }
            catch (FileNotFoundException ex)
            {
                Debug.trace("------open error----------" + ex.toString());
            }
            catch (IOException ex)
            {
                Debug.trace("------open error----------" + ex.toString());
            }
            catch (NullPointerException npe)
            {
                Debug.trace("------open error----------" + npe.toString());
            }


            return osname;
        }


	/**
	 * Asks the native layer first. If that throws an Exception, it falls back to the os.name
	 * property and, off Windows, adds Linux details through getLinuxOS.
	 */
	public String getOSName()
	{
		String osName = "";		
                try
                {
                    osName = this.apiGetHostOSName();
                }
                catch(Exception e)
                {
                    Debug.trace("Host(243)-Get OS name via JNI fail");
                    osName = System.getProperty("os.name");
                    // For Linux OS get version
                    if (!osName.toLowerCase().startsWith("windows"))
                    {
                        osName = getLinuxOS(osName);
                    }
                }
 		
		Debug.trace(osName);		
		return osName;	
	}

	public String getFullOsname()
	{
		return fullOSName;
	}

	/**
	 * Prefix checks on the shared fullOSName. The check for XP excludes the Professional x64
	 * edition.
	 */
	public boolean isWinXP32bitOrWin2000()
	{
		boolean isWinXP32 = this.fullOSName.startsWith("Microsoft Windows XP") &&
				!this.fullOSName.startsWith("Microsoft Windows XP Professional x64");
		boolean isWin2000 = this.fullOSName.startsWith("Microsoft Windows 2000");
		return isWinXP32 || isWin2000;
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
		return System.getProperty("java.runtime.version");
	}

	public String getJVMVender()
	{
		return System.getProperty("java.vm.vendor");
	}

	public String getVersion()
	{
		return com.alderia.PreCondition.VERSION;
	}

	public String getUserLoginIp(String loginHostName)
	{
		//IPV4 full or short
		String IPV4= "^\\d{1,3}(\\.\\d{1,3}){3}$";
		//IPV6 short
		String IPV6= "^\\[.+\\]$";

		if(Pattern.matches(IPV4, loginHostName) ||
				Pattern.matches(IPV6, loginHostName) )
		{
			return loginHostName;
		}
		else
		{
			return hostAddress;
		}
	}

	/**
	 * Windows, except Windows 2000, uses native balloons. Other systems, except FreeBSD, use the
	 * static dialog, but only if getEventDialog has already created it. Null entries are skipped.
	 */
	public void showEventNotification(List allEventData)
	{
		String osName = System.getProperty("os.name");
		if (osName.toLowerCase().startsWith("windows") && !this.fullOSName.startsWith("Microsoft Windows 2000"))
		{
			this.addEventDataToMemoryMapping(allEventData);
		}
		else
		{
			if (!this.fullOSName.startsWith("FreeBSD") && evtDialog != null)
			{
				for (int i = 0; i < allEventData.size(); i++)
				{
					EventLog e = (EventLog) allEventData.get(i);
					if (e != null)
					{
						evtDialog.displayEventLogs(e.getFormatTimeStr(),
								e.getDescription());
					}
				}
			}
		}
	}

	/**
	 * Called from outside to turn balloon delivery on or off. While it is off, events sent to
	 * addEventDataToMemoryMapping are dropped.
	 */
	public void setWinBalloonMsgReady(boolean ret)
	{
		synchronized(this.isWinBalloonMsgReady)
		{
			this.isWinBalloonMsgReady = ret;
		}

		if(ret)
		{
			Debug.trace("------- Windows Balloon Message Server Ready !");
		}
		else
		{
			Debug.trace("------- Windows Balloon Message Server Not Ready !");
		}
	}

	/**
	 * Builds "[time]" plus a newline plus the description for each event. If that text is under
	 * 250 characters it is sent whole. Otherwise the description alone is sent if it fits, and
	 * failing that the first 250 characters of the combined text. The event type is passed on plus
	 * one, so type 0 is sent as 1.
	 */
	public void addEventDataToMemoryMapping(List allEventData)
	{
		String title = "Acme WebPAM";
		if (this.isWinBalloonMsgReady)
		{
			for (int i = 0; i < allEventData.size(); i++)
			{
				EventLog evtLog = (EventLog) allEventData.get(i);
				if (evtLog != null)
				{
					String info = evtLog.getDescription();
					StringBuffer sb = new StringBuffer("[" + evtLog.getFormatTimeStr() + "]");
					sb.append("\n");
					sb.append(info);
					int severity = evtLog.getEventType();

					// keep the balloon text under 250 characters
					if (sb.toString().length() < 250)
					{
						showBalloonMsg(title, sb.toString(), severity + 1);
					}
					else
					{
						if (info.length() < 250)
						{
							showBalloonMsg(title, info, severity + 1);
						}
						else
				        {
							showBalloonMsg(title, sb.toString().substring(0, 250), severity + 1);
				        }
					}
				}
			}
		}
	}

}
