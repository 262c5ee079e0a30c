package com.alderia.raid;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;

public class PhysicalDrive extends PMRaid
{
  private String subID = null;
  private String ctrlID = null;

  private String pdID = null;

  private ExtendSet extSet = null;

  private boolean isRefresh = true;

  private long bgActStartTime = 0;

  public PhysicalDrive(String subID, String ctrlID, String pdID)
  {
    this.subID = subID;
    this.ctrlID = ctrlID;

    this.pdID = pdID;

    // Reading an attribute here fills the attribute cache once when the object is built.
    getAttributeOrg("patrolProgress");
  }

  public String getPdID()
  {
    return pdID;
  }


  public String getDeviceID()
  {
    return getAttributeOrg("driveModel");
  }

  /**
   * A missing or unparsable size yields 1 instead of 0.
   */
  public long getCapacity()
  {
    String driveSize = getAttributeOrg("driveSize");

    long capacity = 0;

    try
    {
      capacity = Long.parseLong(driveSize);
    }
    catch(Exception e)
    {
      capacity = 1;
    }

    return capacity;
  }

  /**
   * Unit names are decimal (1 KB = 1000 B); a null unit returns the raw byte count and any unknown
   * unit returns "No Such Unit".
   */
  public String getCapacity(String unit)
  {
    long capacity = getCapacity();
    if(unit != null)
    {
      if("B".equals(unit))
      {
        return new StringBuffer().append(Long.toString(capacity)).append(" ")
                .append(unit)
                .toString();
      }
      else if("KB".equals(unit))
      {
        DecimalFormat numFrm = new DecimalFormat("0.00");
        // Multiply by 100 before dividing to keep two truncated decimals, e.g. 1234567 B gives
        // 123456 / 1000 = 123, printed "1.23 KB"; the product can overflow long for values above
        // about 92 PB.
        long tmpCapacity = capacity * 100 / 1000;

        return new StringBuffer().append(numFrm.format((double)tmpCapacity / 100))
                .append(" ")
                .append(unit)
                .toString();
      }
      else if("MB".equals(unit))
      {
        DecimalFormat numFrm = new DecimalFormat("0.00");
        long tmpCapacity = capacity * 100 / 1000000;

        return new StringBuffer().append(numFrm.format((double)tmpCapacity / 100))
                .append(" ")
                .append(unit)
                .toString();
      }
      else if("GB".equals(unit))
      {
        DecimalFormat numFrm = new DecimalFormat("0.00");
        long tmpCapacity = capacity * 100 / 1000000000;

        return new StringBuffer().append(numFrm.format((double)tmpCapacity / 100))
                .append(" ")
                .append(unit)
                .toString();
      }
      else if("TB".equals(unit))
      {
        DecimalFormat numFrm = new DecimalFormat("0.00");
        long tmpCapacity = capacity * 100 / 1000000000000l;

        return new StringBuffer().append(numFrm.format((double)tmpCapacity / 100))
                .append(" ")
                .append(unit)
                .toString();
      }
      else
      {
        return "No Such Unit";
      }
    }
    else
    {
      return Long.toString(capacity);
    }
  }

  public String getCapacityWithUnit()
  {
    long tmpCapacity = getCapacity();

    return computeCapacityWithUnit(tmpCapacity);
  }

  /**
   * Picks the largest unit (powers of 1000) in which the value is at least 1, using integer
   * division so results are truncated, not rounded, to two decimals.
   */
  public String computeCapacityWithUnit(long capacity)
  {
    long tmpCapacity = capacity;

    long tmpCapacity1 = tmpCapacity;
    long tmpCapacity2 = tmpCapacity1 / 1000;

    if(tmpCapacity2 == 0)
    {
      return new StringBuffer().append(Long.toString(tmpCapacity))
              .append(" ")
              .append("B")
              .toString();
    }
    else
    {
      DecimalFormat numFrm = new DecimalFormat("0.00");

      tmpCapacity1 = tmpCapacity2;
      tmpCapacity2 = tmpCapacity1 / 1000;

      if(tmpCapacity2 == 0)
      {
        // Dividing by 10 then by 100.0 keeps two truncated decimals in KB, e.g. 123456 bytes gives
        // 12345 / 100.0 = "123.45 KB".
        return new StringBuffer().append(numFrm.format(tmpCapacity / 10 / 100.0))
                .append(" ")
                .append("KB")
                .toString();
      }
      else
      {
        tmpCapacity1 = tmpCapacity2;
        tmpCapacity2 = tmpCapacity1 / 1000;

        if(tmpCapacity2 == 0)
        {
          return new StringBuffer().append(numFrm.format(tmpCapacity / 10000 / 100.0))
                  .append(" ")
                  .append("MB")
                  .toString();
        }
        else
        {
          tmpCapacity1 = tmpCapacity2;
          tmpCapacity2 = tmpCapacity1 / 1000;

          if(tmpCapacity2 == 0)
          {
            return new StringBuffer().append(numFrm.format(tmpCapacity / 10000000 / 100.0))
                    .append(" ")
                    .append("GB")
                    .toString();
          }
          else
          {
            // Everything from 1000 TB upward is still shown in TB, e.g. 2000000000000000 bytes
            // gives "2000.00 TB".
            return new StringBuffer().append(numFrm.format(tmpCapacity / 10000000000l / 100.0))
                    .append(" ")
                    .append("TB")
                    .toString();
          }
        }
      }
    }
  }

  public String getStatus()
  {
    String status = getAttributeOrg("driveStatus");

    if(status == null || status.length() == 0)
    {
      return "0";
    }
    else
    {
      return status;
    }
  }

  public String getPdType()
  {
    return getAttributeOrg("pdType");
  }

  public String getActivity()
  {
    return getAttributeOrg("patrolState");
  }

  /**
   * Combines the drive's own patrol state with the maintenance status of each extent: "-2" while
   * patrol runs, "-3" when patrol state is neither "0" nor "1", "-1" when extents disagree,
   * otherwise the common extent status; null when nothing reports activity.
   */
  public String getBgActivity()
  {
    String pdBgActivity = null;

    //----------- pd level
    String pdActivity = getActivity();

    if("1".equals(pdActivity))//running
    {
      pdBgActivity = "-2";
    }
    else if(!"0".equals(pdActivity))//exception
    {
      pdBgActivity = "-3";
    }

    //----------- extent level
    ExtendSet extSet = getExtendSet();
    Hashtable allExt = extSet.getAllExtent();

    Enumeration extKeys = allExt.keys();
    while(extKeys.hasMoreElements())
    {
      String extID = (String)extKeys.nextElement();
      Extend ext = (Extend)allExt.get(extID);

      String extBgActivity = ext.getAttributeOrg("maintenanceStatus");
      // Extents reporting "0" never affect the result, and an extent reporting "6" is ignored
      // while the drive is already in the "-3" state.
      if(
          ("0".equals(extBgActivity)) || //ignore extent activity: Functional
          ("-3".equals(pdBgActivity) && "6".equals(extBgActivity)) //ignore extent activity: offline
        )
      {
        continue;
      }

      // With patrol state "1" the start value is "-2", so any active extent differs from it and
      // the result becomes "-1".
      if(pdBgActivity == null)
      {
        pdBgActivity = extBgActivity;
      }
      else if(!pdBgActivity.equals(extBgActivity))
      {
        // Stopping here keeps "-1" final; later extents cannot change it.
        pdBgActivity = "-1"; //some extents perform back-grond activity, while others does not.
        break;
      }
    }

    return pdBgActivity;
  }

  /**
   * Falls back to "None" when the enclosure cannot be found or any lookup fails.
   */
  public String getEnclosureDevID()
  {
    try
    {
      String ecId = getEnclosureID();
      Enclosure ec = (Enclosure)ctrl.getEnclosureSet().getAllEnclosure().get(ecId);
      String ecDevID = ec.getDeviceID();

      return ecDevID;
    }
    catch(Exception e)
    {
      System.out.println("getEnclosureDevID() -- " + getEnclosureID() + ": " + e.toString());
      return "None";
    }
  }

  /**
   * Builds an HTML-ready label: a red "Offline" unless status is "1", otherwise the activities of
   * all extents in sorted key order joined by " / ".
   */
  public String getPdAndLdStatus()
  {
    String status = getStatus();

    if("1".equals(status))
    {
      StringBuffer result = new StringBuffer();

      Hashtable allExts = getExtendSet().getAllExtent();

      Enumeration extKeys = allExts.keys();
      List extKeysList = Collections.list(extKeys);
      Collections.sort(extKeysList);
      for(int i=0; i<allExts.size(); i++)
      {
        String extKey = (String)extKeysList.get(i);
        Extend ext = (Extend)allExts.get(extKey);
        String extMaintenanceStatus = ext.getAttributeOrg("maintenanceStatus");

        if("0".equals(extMaintenanceStatus))//none
        {
          ;
        }
        else if("1".equals(extMaintenanceStatus))//sync
        {
          result.append("Synchronization / ");
        }
        else if("2".equals(extMaintenanceStatus))//rebuild
        {
          result.append("Rebuild / ");
        }
        else if("3".equals(extMaintenanceStatus))//migration
        {
          result.append("Migration / ");
        }
        else if("4".equals(extMaintenanceStatus))//initialization
        {
          result.append("Initialization / ");
        }
        else if("5".equals(extMaintenanceStatus))//redundancy check
        {
          result.append("Redundancy Check / ");
        }
        else if("6".equals(extMaintenanceStatus))//need rebuild
        {
          result.append("Need Rebuild / ");
        }
      }

      if(result.length() == 0)
      {
        return "Functional";
      }
      else
      {
        // Removes the trailing " / " left by the last appended activity.
        return result.substring(0, result.length()-3);
      }
    }
    else
    {
      return "<font color='red'>Offline</font>";
    }
  }

  public String getEnclosureID()
  {
    return getAttributeOrg("enclosureID");
  }

  public String getCarrierIDInEnclosure()
  {
    String carrierIDInEnclosure = getAttributeOrg("carrierIDInEnclosure");
    // A missing carrier position is reported as "-1".
    if(carrierIDInEnclosure == null)
    {
      carrierIDInEnclosure = "-1";
    }

    return carrierIDInEnclosure;
  }

  /**
   * True only for a drive with exactly one extent whose logical drive reports raid level "10"; the
   * same value is rendered as "JBOD" in the extent lists below.
   */
  public boolean isJBOD()
  {
    Hashtable allExts = getExtendSet().getAllExtent();

    if(allExts.size() != 1)
    {
      return false;
    }

    Enumeration allExtsElem = allExts.elements();
    Extend ext = (Extend)allExtsElem.nextElement();

    String extArrayID = ext.getArrayID();

    LogicalDrive ld = (LogicalDrive)ctrl.getArraySet().getAllLogicalDrive().get(extArrayID);

    if(ld == null)
    {
      return false;
    }
    else
    {
      String raidLevel = ld.getAttributeOrg("raidLevel");

      if("10".equals(raidLevel))
      {
        return true;
      }
      else
      {
        return false;
      }
    }
  }

  public boolean isNCQSupport()
  {
    String ncqSupport = getAttributeOrg("NCQSupport");

    // Drives whose model name starts with "HD" are reported without NCQ even when the attribute
    // says "1"; a null model here throws.
    if("1".equals(ncqSupport))
    {
      String devID = getDeviceID();

      if(devID.startsWith("HD"))
      {
        return false;
      }
      else
      {
        return true;
      }
    }
    else
    {
      return false;
    }
  }

  /**
   * Marks the extent cache stale so the next getExtendSet call rediscovers extents.
   */
  public void refresh()
  {
    isRefresh = true;

    attributeRefresh();
  }

  public String getBgActStartTime()
  {
    try
    {
      String bgaStartTime = getAttributeOrg("patrolStartTime");

      bgActStartTime = Long.parseLong(bgaStartTime);

      // The stored value is in seconds; values up to 10000 are treated as "no start time recorded"
      // and return null, leaving bgActStartTime at the parsed raw value.
      if(bgActStartTime <= 10000)
      {
        return null; //--no record
      }
      else
      {
        // Seconds to milliseconds, e.g. 1200000000 becomes 1200000000000, so it can be passed to
        // Date.
        bgActStartTime = bgActStartTime * 1000;
      }
    }
    catch(Exception e)
    {
      return null; //--some error
    }

    TimeZone defaultTimeZone = TimeZone.getDefault();

    // The firmware value is shifted by the local zone's raw offset (and by the DST saving below)
    // before formatting, so the printed wall-clock time differs from a plain local rendering of
    // the stored instant by that offset.
    bgActStartTime = bgActStartTime - (long)defaultTimeZone.getRawOffset();
    // The DST check uses the already shifted instant, so near a DST switch the decision can land
    // on the other side of the boundary.
    if(defaultTimeZone.inDaylightTime(new Date(bgActStartTime)))
    {
      bgActStartTime = bgActStartTime - (long)defaultTimeZone.getDSTSavings();
    }

    SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    return dateFmt.format(new Date(bgActStartTime));
  }


  /**
   * Depends on bgActStartTime having been set by getBgActStartTime first; if that was never called
   * it is 0 and the result is the time since the epoch.
   */
  public String getBgActElapsedTime()
  {
    long nowTime = Calendar.getInstance().getTimeInMillis();

    long bgActElapsedTime = nowTime - bgActStartTime;

    // A start time in the future (clock skew or the zone shift above) is clamped to zero elapsed
    // time rather than shown as negative.
    if(bgActElapsedTime < 0)
    {
      System.out.println("------------- :" + bgActElapsedTime);
      bgActElapsedTime = 0;
    }

    //unit--sec
    long tmpTime = bgActElapsedTime / 1000;
    long elapsedSec = tmpTime % 60;

    tmpTime = tmpTime / 60;
    long elapsedMin = tmpTime % 60;

    tmpTime = tmpTime / 60;
    long elapsedHur = tmpTime;

    return new StringBuffer().append(elapsedHur)
           .append(":")
           .append(elapsedMin)
           .append(":")
           .append(elapsedSec)
           .toString();
  }



  //getAttribute
  private native int apiGetAttribute(String subID, String ctrlID, String key, Hashtable attrSet);
  //setAttribute
  private native int apiSetAttribute(String subID, String ctrlID, String key, Hashtable attrSet);
  //apiAction
  private native int apiAction(String subID, String ctrlID, String pdID, String action, String parameter);
  //apiDiscover
  private native int apiDiscover(String subID, String ctrlID, String pdID, List objSet);

  public int getAttribute(Hashtable nameSet)
  {
    // The native return code is ignored; this always reports 0.
    apiGetAttribute(subID, ctrlID, pdID, nameSet);

    return 0;
  }

  public int setAttribute(Hashtable nameSet)
  {
    return apiSetAttribute(subID, ctrlID, pdID, nameSet);
  }

  public int action(String name, String xmlAction)
  {
    try
    {
      return apiAction(subID, ctrlID, pdID, name, xmlAction);
    }
    catch (Exception ioe)
    {
      return -1;
    }
  }

  // Extend
  public int getExtentAttribute(String extID, Hashtable nameSet)
  {
    if(attrSet.isEmpty())
    {
      getAttribute(attrSet);
    }

    String extPrefix = new StringBuffer().append("ext").append(extID).append(":").toString();
    int idxExtPrefix = extPrefix.length();

    Enumeration keys = attrSet.keys();
    while(keys.hasMoreElements())
    {
      String key = (String)keys.nextElement();

      if(key.startsWith(extPrefix))
      {
        String extKey = key.substring(idxExtPrefix);
        String extValue = (String)attrSet.get(key);

        nameSet.put(extKey, extValue);
      }
    }

    return 0;
  }

  /**
   * Returns the cached set until refresh() is called; on a refresh it reconciles the cache with
   * the discovered IDs so existing Extend objects are kept and refreshed rather than replaced.
   */
  public ExtendSet getExtendSet()
  {
    if(!isRefresh)
    {
      return extSet;
    }

    List ids = new ArrayList();
    apiDiscover(subID, ctrlID, pdID, ids);

    if(extSet == null)
    {
      extSet = new ExtendSet();

      for(int i=0; i<ids.size(); i++)
      {
        String id = (String)ids.get(i);

        Extend ext = new Extend(subID, ctrlID, pdID, id);
        extSet.addExtent(ext);
      }
    }
    else
    {
      Hashtable allExt = extSet.getAllExtent();
      Enumeration extKeys = allExt.keys();
      while(extKeys.hasMoreElements())
      {
        String extKey = (String)extKeys.nextElement();

        // Removing while iterating is done on the Hashtable behind the Enumeration from keys(),
        // which does not fail fast as an Iterator would.
        if(!ids.contains(extKey))
        {
          allExt.remove(extKey);
        }

      }

      for(int i=0; i<ids.size(); i++)
      {
        String id = (String)ids.get(i);

        if(allExt.containsKey(id))
        {
          //refresh state.
          Extend ext = (Extend)allExt.get(id);
          ext.refresh();
        }
        else
        {
          Extend ext = new Extend(subID, ctrlID, pdID, id);
          extSet.addExtent(ext);
        }
      }
    }

    isRefresh = false;

    return extSet;
  }

  /**
   * Produces a one-element list with the same per-drive map layout as getAllExtInPdSet, so one
   * page renderer can take either.
   */
  public static List getAllExtInPd(PhysicalDrive pd)
  {
    List pdList = new ArrayList();
    List extList = new ArrayList();

    ExtendSet extSet = pd.getExtendSet();

    Hashtable allExt = extSet.getAllExtent();
    Enumeration extKeys = allExt.keys();
    List extKeysList = Collections.list(extKeys);
    Collections.sort(extKeysList);
    for(int j=0; j<extKeysList.size(); j++)
    {
      String extKey = (String)extKeysList.get(j);
      Extend ext = (Extend)allExt.get(extKey);

      String extStatus = ext.getAttributeOrg("status");
      String extFunctionalStatus = ext.getAttributeStaticOrg("functionalStatus");
      String extMaintenanceStatus = ext.getAttributeStaticOrg("maintenanceStatus");
      String extCapacityWithUnit = ext.getCapacityWithUnit();
      String extArrayID = ext.getArrayID();
      String extDiskMapInLd = ext.getDiskMapInLd();


      StringBuffer extTitle = new StringBuffer();
      extTitle.append("The block information:<br>");

      int iRaidLevel = -1;

      // "255" marks an extent not assigned to any logical drive, so no "Assigned to" line is
      // shown.
      if(!"255".equals(extArrayID))
      {
        Controller ctrl = pd.getController();
        ArraySet daSet = ctrl.getArraySet();

        Hashtable allLd = daSet.getAllLogicalDrive();

        LogicalDrive ld = (LogicalDrive)allLd.get(extArrayID);

        if(ld != null)
        {
          // Parsing throws if the logical drive has no numeric raid level.
          iRaidLevel = Integer.parseInt(ld.getAttributeOrg("raidLevel"));
        }

        extTitle.append("Assigned to ");

        if(ld != null)
        {
          extTitle.append(ld.getDeviceID());
        }
        else
        {
          extTitle.append("invalid Logical Drive");
        }
        extTitle.append("<br>");
      }

      if("0".equals(extFunctionalStatus))
      {
        extTitle.append("Status: Offline<br>");
      }
      else if("1".equals(extFunctionalStatus))
      {
        extTitle.append("Status: Functional<br>");
      }
      if("0".equals(extMaintenanceStatus))
      {
        extTitle.append("Background Activity: None");
      }
      else if("1".equals(extMaintenanceStatus))
      {
        extTitle.append("Background Activity: Synchronization");
      }
      else if("2".equals(extMaintenanceStatus))
      {
        extTitle.append("Background Activity: Rebuild");
      }
      else if("3".equals(extMaintenanceStatus))
      {
        extTitle.append("Background Activity: Migration");
      }
      else if("4".equals(extMaintenanceStatus))
      {
        extTitle.append("Background Activity: Initialization");
      }
      else if("5".equals(extMaintenanceStatus))
      {
        extTitle.append("Background Activity: Redundancy Check");
      }
      else if("6".equals(extMaintenanceStatus))
      {
        extTitle.append("Background Activity: Need Rebuild");
      }

      StringBuffer extText = new StringBuffer();
      Hashtable tmpExt = new Hashtable();
      tmpExt.put("extID", ext.getExtID());
      tmpExt.put("capacity", new Long(ext.getCapacity()));
      tmpExt.put("extTitle", extTitle.toString());
      if("0".equals(extStatus))
      {
        extText.append("Free");

        tmpExt.put("extColor", "black");
      }
      else if("1".equals(extStatus))
      {
        extText.append("Assigned&nbsp;");

        if(iRaidLevel == 10)
        {
          extText.append("JBOD");
        }
        else
        {
          // Logical drive numbers are shown one-based, e.g. array ID "0" is shown as "LD 1"; a
          // non-numeric array ID throws here.
          extText.append(new StringBuffer().append("LD&nbsp;")
                         .append((Integer.parseInt(extArrayID) + 1))
                         .append("-")
                         .append(extDiskMapInLd)
                         .toString());
        }

        tmpExt.put("extColor", "blue");
      }
      else if("2".equals(extStatus))
      {
        extText.append("Dedicated&nbsp;Spare");

        tmpExt.put("extColor", "orange");
      }
      else if("3".equals(extStatus))
      {
        extText.append("Global&nbsp;Spare");

        tmpExt.put("extColor", "orange");
      }
      else if("4".equals(extStatus))
      {
        extText.append("Invalid");

        tmpExt.put("extColor", "gray");
      }

      extText.append(new StringBuffer().append("<br>").append(extCapacityWithUnit).toString());

      tmpExt.put("extText", extText.toString());

      extList.add(tmpExt);
    }

    Hashtable tmpPd = new Hashtable();
    tmpPd.put("allExtSize", new Integer(allExt.size()));
    tmpPd.put("pdID", pd.getPdID());
    tmpPd.put("pdPortNo", pd.getAttributeOrg("portNumber"));
    tmpPd.put("capacity", new Long(pd.getCapacity()));
    tmpPd.put("capacityGB", pd.getCapacityWithUnit());
    tmpPd.put("extent", extList);

    pdList.add(tmpPd);


    return pdList;
  }

  /**
   * Drives and their extents are emitted in sorted key order, one map per drive in the same layout
   * as getAllExtInPd.
   */
  public static List getAllExtInPdSet(Hashtable allPds)
  {
    List pdList = new ArrayList();

    Enumeration pdKeys = allPds.keys();
    List pdKeysList = Collections.list(pdKeys);
    Collections.sort(pdKeysList);
    for(int i=0; i<pdKeysList.size(); i++)
    {
      String pdKey = (String)pdKeysList.get(i);
      PhysicalDrive pd = (PhysicalDrive)allPds.get(pdKey);

      List extList = new ArrayList();

      ExtendSet extSet = pd.getExtendSet();

      Hashtable allExt = extSet.getAllExtent();
      Enumeration extKeys = allExt.keys();
      List extKeysList = Collections.list(extKeys);
      Collections.sort(extKeysList);
      for(int j=0; j<extKeysList.size(); j++)
      {
        String extKey = (String)extKeysList.get(j);
        Extend ext = (Extend)allExt.get(extKey);

        String extStatus = ext.getAttributeOrg("status");
        String extFunctionalStatus = ext.getAttributeStaticOrg("functionalStatus");
        String extMaintenanceStatus = ext.getAttributeStaticOrg("maintenanceStatus");
        String extCapacityWithUnit = ext.getCapacityWithUnit();
        String extArrayID = ext.getArrayID();
        String extDiskMapInLd = ext.getDiskMapInLd();


        StringBuffer extTitle = new StringBuffer();
        extTitle.append("The block information:<br>");

        int iRaidLevel = -1;

        if(!"255".equals(extArrayID))
        {
          Controller ctrl = pd.getController();
          ArraySet daSet = ctrl.getArraySet();

          Hashtable allLd = daSet.getAllLogicalDrive();

          LogicalDrive ld = (LogicalDrive)allLd.get(extArrayID);

          if(ld != null)
          {
            iRaidLevel = Integer.parseInt(ld.getAttributeOrg("raidLevel"));
          }

          extTitle.append("Assigned to ");

          if(ld != null)
          {
            extTitle.append(ld.getDeviceID());
          }
          else
          {
            extTitle.append("invalid Logical Drive");
          }
          extTitle.append("<br>");
        }

        if("0".equals(extFunctionalStatus))
        {
          extTitle.append("Status: Offline<br>");
        }
        else if("1".equals(extFunctionalStatus))
        {
          extTitle.append("Status: Functional<br>");
        }
        if("0".equals(extMaintenanceStatus))
        {
          extTitle.append("Background Activity: None");
        }
        else if("1".equals(extMaintenanceStatus))
        {
          extTitle.append("Background Activity: Synchronization");
        }
        else if("2".equals(extMaintenanceStatus))
        {
          extTitle.append("Background Activity: Rebuild");
        }
        else if("3".equals(extMaintenanceStatus))
        {
          extTitle.append("Background Activity: Migration");
        }
        else if("4".equals(extMaintenanceStatus))
        {
          extTitle.append("Background Activity: Initialization");
        }
        else if("5".equals(extMaintenanceStatus))
        {
          extTitle.append("Background Activity: Redundancy Check");
        }
        else if("6".equals(extMaintenanceStatus))
        {
          extTitle.append("Background Activity: Need Rebuild");
        }

        StringBuffer extText = new StringBuffer();
        Hashtable tmpExt = new Hashtable();
        tmpExt.put("extID", ext.getExtID());
        tmpExt.put("capacity", new Long(ext.getCapacity()));
        tmpExt.put("extTitle", extTitle.toString());
        if("0".equals(extStatus))
        {
          extText.append("Free");

          tmpExt.put("extColor", "black");
        }
        else if("1".equals(extStatus))
        {
          extText.append("Assigned&nbsp;");

          if(iRaidLevel == 10)
          {
            extText.append("JBOD");
          }
          else
          {
            extText.append(new StringBuffer().append("LD&nbsp;")
                           .append((Integer.parseInt(extArrayID) + 1))
                           .append("-")
                           .append(extDiskMapInLd)
                           .toString());
          }

          tmpExt.put("extColor", "blue");
        }
        else if("2".equals(extStatus))
        {
          extText.append("Dedicated&nbsp;Spare");

          tmpExt.put("extColor", "orange");
        }
        else if("3".equals(extStatus))
        {
          extText.append("Global&nbsp;Spare");

          tmpExt.put("extColor", "orange");
        }
        else if("4".equals(extStatus))
        {
          extText.append("Invalid");

          tmpExt.put("extColor", "gray");
        }

        extText.append(new StringBuffer().append("<br>").append(extCapacityWithUnit).toString());

        tmpExt.put("extText", extText.toString());

        extList.add(tmpExt);
      }

      Hashtable tmpPd = new Hashtable();
      tmpPd.put("allExtSize", new Integer(allExt.size()));
      tmpPd.put("pdID", pd.getPdID());
      tmpPd.put("pdPortNo", pd.getAttributeOrg("portNumber"));
      tmpPd.put("capacity", new Long(pd.getCapacity()));
      tmpPd.put("capacityGB", pd.getCapacityWithUnit());
      tmpPd.put("extent", extList);

      pdList.add(tmpPd);
    }


    return pdList;
  }

  /**
   * Lists each distinct parent drive of the given extents once, with all of that drive's extents,
   * not only the ones passed in; assigned extents are labeled without LD numbers.
   */
  public static List getAllExtInSdSet(Hashtable allSdExts)
  {
    List pdList = new ArrayList();
    List tmpPdList = new ArrayList();

    Enumeration sdSetExtKeys = allSdExts.keys();
    List sdSetExtKeysList = Collections.list(sdSetExtKeys);
    Collections.sort(sdSetExtKeysList);
    for(int i=0; i<sdSetExtKeysList.size(); i++)
    {
      String sdSetExtKey = (String)sdSetExtKeysList.get(i);
      Extend sdSetExt = (Extend)allSdExts.get(sdSetExtKey);

      PhysicalDrive pd = sdSetExt.getParent();

      // Drives are compared with equals(), so a drive shared by several given extents is listed
      // only at its first occurrence.
      if(!tmpPdList.contains(pd))
      {
        tmpPdList.add(pd);
      }
      else
      {
        continue;
      }

      List extList = new ArrayList();

      ExtendSet extSet = pd.getExtendSet();

      Hashtable allExt = extSet.getAllExtent();
      Enumeration extKeys = allExt.keys();
      List extKeysList = Collections.list(extKeys);
      Collections.sort(extKeysList);
      for(int j=0; j<extKeysList.size(); j++)
      {
        String extKey = (String)extKeysList.get(j);
        Extend ext = (Extend)allExt.get(extKey);

        String extStatus = ext.getAttributeOrg("status");
        String extFunctionalStatus = ext.getAttributeStaticOrg("functionalStatus");
        String extMaintenanceStatus = ext.getAttributeStaticOrg("maintenanceStatus");
        String extCapacityWithUnit = ext.getCapacityWithUnit();
        String extArrayID = ext.getArrayID();

        StringBuffer extTitle = new StringBuffer();
        extTitle.append("The block information:<br>");

        if(!"255".equals(extArrayID))
        {
          Controller ctrl = pd.getController();
          ArraySet daSet = ctrl.getArraySet();

          Hashtable allLd = daSet.getAllLogicalDrive();

          LogicalDrive ld = (LogicalDrive)allLd.get(extArrayID);

          extTitle.append("Assigned to ");

          if(ld != null)
          {
            extTitle.append(ld.getDeviceID());
          }
          else
          {
            extTitle.append("invalid Logical Drive");
          }
          extTitle.append("<br>");
        }

        if("0".equals(extFunctionalStatus))
        {
          extTitle.append("Status: Offline<br>");
        }
        else if("1".equals(extFunctionalStatus))
        {
          extTitle.append("Status: Functional<br>");
        }
        if("0".equals(extMaintenanceStatus))
        {
          extTitle.append("Background Activity: None");
        }
        else if("1".equals(extMaintenanceStatus))
        {
          extTitle.append("Background Activity: Synchronization");
        }
        else if("2".equals(extMaintenanceStatus))
        {
          extTitle.append("Background Activity: Rebuild");
        }
        else if("3".equals(extMaintenanceStatus))
        {
          extTitle.append("Background Activity: Migration");
        }
        else if("4".equals(extMaintenanceStatus))
        {
          extTitle.append("Background Activity: Initialization");
        }
        else if("5".equals(extMaintenanceStatus))
        {
          extTitle.append("Background Activity: Redundancy Check");
        }
        else if("6".equals(extMaintenanceStatus))
        {
          extTitle.append("Background Activity: Need Rebuild");
        }

        StringBuffer extText = new StringBuffer();
        Hashtable tmpExt = new Hashtable();
        tmpExt.put("extID", ext.getExtID());
        tmpExt.put("capacity", new Long(ext.getCapacity()));
        tmpExt.put("extTitle", extTitle.toString());
        if("0".equals(extStatus))
        {
          extText.append("Free");

          tmpExt.put("extColor", "black");
        }
        else if("1".equals(extStatus))
        {
          extText.append("Assigned");

          tmpExt.put("extColor", "blue");
        }
        else if("2".equals(extStatus))
        {
          extText.append("Dedicated&nbsp;Spare");

          tmpExt.put("extColor", "orange");
        }
        else if("3".equals(extStatus))
        {
          extText.append("Global&nbsp;Spare");

          tmpExt.put("extColor", "orange");
        }
        else if("4".equals(extStatus))
        {
          extText.append("Invalid");

          tmpExt.put("extColor", "gray");
        }

        extText.append(new StringBuffer().append("<br>").append(extCapacityWithUnit).toString());

        tmpExt.put("extText", extText.toString());

        extList.add(tmpExt);
      }

      Hashtable tmpPd = new Hashtable();
      tmpPd.put("allExtSize", new Integer(allExt.size()));
      tmpPd.put("pdID", pd.getPdID());
      tmpPd.put("pdPortNo", pd.getAttributeOrg("portNumber"));
      tmpPd.put("capacity", new Long(pd.getCapacity()));
      tmpPd.put("capacityGB", pd.getCapacityWithUnit());
      tmpPd.put("extent", extList);

      pdList.add(tmpPd);
    }


    return pdList;
  }

  public boolean showPatrolTab()
  {
    return canBePatrol();
  }

  public boolean showLocateTab()
  {
    return canBeLocate();
  }

  /**
   * Patrol is offered only for an online drive, and for a single-extent drive only when that
   * extent is not in a raid level "10" logical drive; any exception, such as a missing extent
   * "000", disables it.
   */
  public boolean canBePatrol()
  {
    try
    {
      String status = getStatus();

      if(!"1".equals(status))
      {
        return false;
      }
      else
      {
        Hashtable allExts = getExtendSet().getAllExtent();

        if(allExts.size() > 1)
        {
          return true;
        }
        else
        {
          // With exactly one extent its key is expected to be "000"; with no extents ext is null
          // and the catch below returns false.
          Extend ext = (Extend)allExts.get("000");
          String arrID = ext.getArrayID();

          LogicalDrive ld = (LogicalDrive)ctrl.getArraySet().getAllLogicalDrive().get(arrID);

          if(ld == null)
          {
            return true;
          }
          else
          {
            String raidLevel = ld.getAttributeOrg("raidLevel");

            if(!"10".equals(raidLevel))
            {
              return true;
            }
            else
            {
              return false;
            }
          }
        }
      }
    }
    catch(Exception e)
    {
      System.out.println("canBePatrol e: " + e.toString());
      return false;
    }
  }

  public boolean canBeLocate()
  {
    String ecId = getEnclosureID();
    // Enclosure ID "255" disables locate; any other value, including null, enables it.
    if("255".equals(ecId))
    {
      return false;
    }
    else
    {
      return true;
    }
  }
}
