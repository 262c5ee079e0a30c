/*
 * Models one extent on a physical drive, named by subsystem, controller, drive and extent IDs that
 * are passed to the native calls. Reads are sent to the parent PhysicalDrive, found in a drive
 * table, while writes and actions go straight to JNI. Attribute values come from the inherited
 * getAttributeOrg. The capacity helpers turn the byte count in the "size" attribute into strings
 * with decimal units. Two static scans walk a table of drives in sorted key order and return, for
 * each drive that qualifies, its highest-numbered extent when every extent on that drive has
 * status "0".
 */
package com.alderia.raid;

import com.alderia.Debug;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class Extend extends PMRaid
{
	/**
	 * The four ID fields are set only in the constructor and passed unchanged to the native calls.
	 */
	private String subID = null;
	private String ctrlID = null;
	private String pdID = null;
	private String extID = null;

	public Extend(String subID, String ctrlID, String pdID, String extID)
	{
		this.subID = subID;
		this.ctrlID = ctrlID;
		this.pdID = pdID;
		this.extID = extID;
		
		// Sets the inherited deviceID, so extent "002" gets "EXT002".
		this.deviceID = "EXT" + this.extID;
	}

	public String getSubID()
	{
		return subID;
	}

	public String getCtrlID()
	{
		return ctrlID;
	}

	public String getPdID()
	{
		return pdID;
	}

	public String getExtID()
	{
		return extID;
	}
	public String getArrayID()
	{
		return getAttributeOrg("arrayID");
	}
        
	/**
	 * A missing or empty status is reported as "0", the same value the static scans below check
	 * for.
	 */
	@Override
	public String getStatus()
	{
		String status = getAttributeOrg("status");
		if(null == status || status.length() == 0)
                {
                    status="0";
		}
                return status;
	}
        public String getFunctionalStatus()
	{
		return getAttributeOrg("functionalStatus");
	}

	/**
	 * Returns -1 when "size" is missing or not a number, because Long.parseLong throws on null and
	 * on bad text, and that is caught here.
	 */
	public long getCapacity()
	{
		long capacity = -1;
		String size = getAttributeOrg("size");
		try
		{
			 capacity = Long.parseLong(size);
		}
		catch (Exception e)
		{

		}
		return capacity;
	}

	/**
	 * Uses units of 1000, not 1024. It multiplies by 100 and then divides with integers, so the
	 * result is cut off at two decimals, not rounded. For example, 1234567 bytes in "MB" gives
	 * 123456700 / 1000000 = 123, shown as "1.23 MB". A null unit gives the raw byte count, and an
	 * unknown unit gives a fixed message.
	 */
	public String getCapacity(String unit)
	{
		if (unit == null)
		{
			return Long.toString(this.getCapacity());
		}
		else if ("B".equals(unit))
		{
			return Long.toString(this.getCapacity()) + " B";
		}
		else if ("KB".equals(unit))
		{
			DecimalFormat numFrm = new DecimalFormat("0.00");
			long tmpCapacity = this.getCapacity() * 100;
			tmpCapacity = tmpCapacity / 1000;
			return numFrm.format(tmpCapacity / 100.0) + " KB";
		}
		else if ("MB".equals(unit))
		{
			DecimalFormat numFrm = new DecimalFormat("0.00");
			long tmpCapacity = this.getCapacity() * 100;
			tmpCapacity = tmpCapacity / 1000000;
			return numFrm.format(tmpCapacity / 100.0) + " MB";
		}
		else if ("GB".equals(unit))
		{
			DecimalFormat numFrm = new DecimalFormat("0.00");
			long tmpCapacity = this.getCapacity() * 100;
			tmpCapacity = tmpCapacity / 1000000000;
			return numFrm.format(tmpCapacity / 100.0) + " GB";
		}
		else if ("TB".equals(unit))
		{
			DecimalFormat numFrm = new DecimalFormat("0.00");
			long tmpCapacity = this.getCapacity() * 100;
			tmpCapacity = tmpCapacity / 1000000000000L;
			return numFrm.format(tmpCapacity / 100.0) + " TB";
		}
		else
		{
			return "No Such Unit";
		}
	}

	public String getCapacityWithUnit()
	{
		long tmpCapacity = this.getCapacity();

		return this.computeCapacityWithUnit(tmpCapacity);
	}

	/**
	 * Divides by 1000 step by step until the quotient reaches zero, then formats in the last unit
	 * that was still non-zero, with TB as the highest. For example, 1500000 gives 1500, then 1,
	 * then 0, so the answer is MB: 1500000 / 10000 = 150, and 150 / 100.0 gives "1.50 MB". Values
	 * below 1000, including -1, are shown as plain bytes.
	 */
	public String computeCapacityWithUnit(long capacity)
	{
		long tmpCapacity = capacity;
		long tmpCapacity1 = tmpCapacity;
		long tmpCapacity2 = tmpCapacity1 / 1000;

		if (tmpCapacity2 == 0)
		{
			return Long.toString(tmpCapacity) + " B";
		}
		else
		{
			DecimalFormat numFrm = new DecimalFormat("0.00");
			tmpCapacity1 = tmpCapacity2;
			tmpCapacity2 = tmpCapacity1 / 1000;
			if (tmpCapacity2 == 0)
			{
				return numFrm.format(tmpCapacity / 10 / 100.0) + " KB";
			}
			else
			{
				tmpCapacity1 = tmpCapacity2;
				tmpCapacity2 = tmpCapacity1 / 1000;

				if (tmpCapacity2 == 0)
				{
					return numFrm.format(tmpCapacity / 10000 / 100.0) + " MB";
				}
				else
				{
					tmpCapacity1 = tmpCapacity2;
					tmpCapacity2 = tmpCapacity1 / 1000;

					if (tmpCapacity2 == 0)
					{
						return numFrm.format(tmpCapacity / 10000000 / 100.0)
								+ " GB";
					}
					else
					{
						return numFrm.format(tmpCapacity / 10000000000L / 100.0)
								+ " TB";
					}
				}
			}
		}
	}
        
	
	/**
	 * An arrayID of "255" means the extent belongs to no logical drive, so null is returned.
	 * Otherwise the ID is looked up in the controller's table of logical drives, which can also
	 * return null.
	 */
	public LogicalDrive getLD()
	{
		String extArrayID=getArrayID();
		if("255".equals(extArrayID))
		{
			return null;
		}
		   //look up the LD this extent belongs to among all LDs of the controller
		   Controller ctrl=this.getController();
		   ArraySet daSet=ctrl.getArraySet();
		   Hashtable allLd=daSet.getAllLogicalDrive();
		   LogicalDrive ld=(LogicalDrive)allLd.get(extArrayID);
		   return ld;
	}
        
	/**
	 * Returns the 1-based position of this extent's PD in the drive
	 * mapping of its LD, as two digits (e.g. "03"), or "??" if not found.
	 */
	public String getDiskMapInLd()
	{
		try
		{
			LogicalDrive ld=this.getLD();
			String driveMapping=ld.getAttributeOrg("drivesMapping");
			// Drops the final character before splitting, so "3,5,7," becomes the IDs 3, 5 and 7.
			driveMapping=driveMapping.substring(0,driveMapping.length()-1);
			String[] allPdIDs=driveMapping.split(",");
			
			String pdIDInExt=this.getParent().getPdID();
			for(int i=0;i<allPdIDs.length;i++)
			{
				String pdIdInLd=allPdIDs[i];
				if(pdIDInExt.equals(pdIdInLd))
				{
					int idx=i+1;
					if(idx<10) return "0"+idx;
					else return Integer.toString(idx);
				}
			}
			
			return "??";
		}
		catch(Exception e)
		{
			// A null LD, a missing drivesMapping or a missing parent drive raises an exception
			// here, and that case also ends as "??".
			return "??";
		}
	}

	/**
	 * Finds pdID in the drive table of the inherited ctrl field, not by ctrlID. Returns null if
	 * that drive is not in the table.
	 */
	public PhysicalDrive getParent()
	{	
		PhysicalDriveSet pdSet=ctrl.getPhysicalDriveSet();
		Hashtable allPd=pdSet.getAllPhysicalDrive();
		PhysicalDrive parent=(PhysicalDrive)allPd.get(pdID);
		return parent;
	}	

	@Override
	public void refresh()
	{
		attributeRefresh();
	}

	private native int apiGetAttribute(String subID, String ctrlID, String pdID, String extID, Hashtable nameSet);

	private native int apiSetAttribute(String subID, String ctrlID, String pdID, String extID, Hashtable nameSet);

	private native int apiAction(String subID, String ctrlID, String pdID, String extID, String name, String xmlAction);

	/**
	 * Reads through the parent drive, passing only extID. The native per-extent read is not called
	 * here, and a missing parent drive raises a NullPointerException.
	 */
	@Override
	public int getAttribute(Hashtable nameSet)
	{
		PhysicalDrive pd = this.getParent();
		return pd.getExtentAttribute(this.extID, nameSet);
	}

	@Override
	public int setAttribute(Hashtable nameSet)
	{
		return apiSetAttribute(subID, ctrlID, pdID, extID, nameSet);
	}

	@Override
	public int action(String name, String xmlAction)
	{
		return apiAction(subID, ctrlID, pdID, extID, name, xmlAction);
	}
	
	/**
	 * Keys are sorted as strings, so "10" comes before "9". The first drive whose controller
	 * allows one extent or fewer ends the whole scan, and the entries collected so far are
	 * returned.
	 */
	public static List canBeSplitExtent(Hashtable allPds)
	{
		List result = new ArrayList();
		
		//sort pd
		Enumeration pdKeys = allPds.keys();
		List pdKeysList = Collections.list(pdKeys);
		Collections.sort(pdKeysList);
		
		for (int i = 0; i < pdKeysList.size(); i++)
		{
			String pdKey = (String) pdKeysList.get(i);
			PhysicalDrive pd = (PhysicalDrive) allPds.get(pdKey);
			//check pd extent support
			int maxExtentPerDisk = pd.getController().getMaxExtentPerDisk();
			if (maxExtentPerDisk <= 1)
			{
				return result;
			}
			
			//get the last extent on this disk
			ExtendSet extSet = pd.getExtendSet();
			Hashtable allExt = extSet.getAllExtent();	
			// A drive qualifies only if it has at least one extent and still has room for another
			// under the per-disk limit.
			if(allExt.size() > 0 && allExt.size() < maxExtentPerDisk)
			{
				try
				{	
					boolean isAssigned = false;
					Enumeration enumExt = allExt.elements();
					while(enumExt.hasMoreElements())
					{
						Extend ext = (Extend) enumExt.nextElement();
						String extStatus = ext.getAttributeStaticOrg("status");
						if(!"0".equals(extStatus))
						{
							//it means there is at least one extent is not unassigned
							isAssigned = true;		
						}
					}
					if(isAssigned == true)
					{
						//do not add the extent
						continue;
					}
				}
				catch(Exception e)
				{
					// Any exception while checking the extents skips this drive and the scan goes
					// on to the next one.
					Debug.trace("Number of Extent is 0. " + e.toString());
					continue;
				}

				DecimalFormat df = new DecimalFormat("000");
				// Extents are keyed by a three-digit index, so with three extents this picks key
				// "002", the last one.
				Extend ext = (Extend) allExt.get(df.format(allExt.size() -1));
				
				// Each entry in the result is a small map holding the drive and extent IDs plus
				// the port, size and status of the drive, ready for display.
				Hashtable tmpPd = new Hashtable();
				tmpPd.put("pdID", pd.getPdID());
				tmpPd.put("extID", ext.getExtID());
				tmpPd.put("pdPortNo", pd.getAttributeOrg("portNumber"));
				tmpPd.put("pdSize", pd.getCapacityWithUnit());
				tmpPd.put("pdStatus", pd.getStatus());
				result.add(tmpPd);
			}
		}
		return result;
	}

	/**
	 * Works like canBeSplitExtent, but a drive needs more than one extent and there is no upper
	 * limit. There is no try/catch here, so an exception ends the call.
	 */
	public static List canBeDeletedExtent(Hashtable allPds)
	{
		List result = new ArrayList();
		
		//sort pd
		Enumeration pdKeys = allPds.keys();
		List pdKeysList = Collections.list(pdKeys);
		Collections.sort(pdKeysList);
		
		for (int i = 0; i < pdKeysList.size(); i++)
		{
			String pdKey = (String) pdKeysList.get(i);
			PhysicalDrive pd = (PhysicalDrive) allPds.get(pdKey);
			//check pd extent support
			int maxExtentPerDisk = pd.getController().getMaxExtentPerDisk();
			if (maxExtentPerDisk <= 1)
			{
				return result;
			}
			
			//get the last extent on this disk
			ExtendSet extSet = pd.getExtendSet();
			Hashtable allExt = extSet.getAllExtent();	
			if(allExt.size() > 1)
			{
				boolean isAssigned = false;
				Enumeration enumExt = allExt.elements();
				while(enumExt.hasMoreElements())
				{
					Extend ext = (Extend) enumExt.nextElement();
					String extStatus = ext.getAttributeStaticOrg("status");
					if(!"0".equals(extStatus))
					{
						//it means there is at least one extent is not unassigned
						isAssigned = true;		
					}
				}
				if(isAssigned == false)
				{
					DecimalFormat df = new DecimalFormat("000");
					Extend ext = (Extend) allExt.get(df.format(allExt.size() -1));
					
					Hashtable tmpPd = new Hashtable();
					tmpPd.put("pdID", pd.getPdID());
					tmpPd.put("extID", ext.getExtID());
					tmpPd.put("pdPortNo", pd.getAttributeOrg("portNumber"));
					tmpPd.put("pdSize", pd.getCapacityWithUnit());
					tmpPd.put("pdStatus", pd.getStatus());
					result.add(tmpPd);
				}
			}
		}
		return result;
	}
	
}
