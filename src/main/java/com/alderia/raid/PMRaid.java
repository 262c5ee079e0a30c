/*
 * Base class for the objects of a RAID management tree (subsystem, controller, battery, drives,
 * extents, enclosures, arrays and logical drives): subclasses supply attribute I/O, actions and
 * status, and this class turns an XML UI schema into HTML pages and form posts into attribute
 * writes or actions. buildUISchema must run first, since it sets sub, ctrl, rootTag and objectTag,
 * which the rendering and action methods read without checks. The subsystem parses the schema once
 * and every other object shares its root element. Attribute values pass through the attrSet cache:
 * getAttribute(Element) fills it in batches, the draw methods read it, and setAttribute updates it
 * after a successful write. drawHTML calls drawTagSet, which sets tmpCurrentTab and totalTabNum,
 * and then renders that tab; processAction finds the posted tab and classification again from the
 * hidden form fields written by drawFormStart.
 */
package com.alderia.raid;

import com.alderia.function.PMString;
import com.alderia.raid.ui.CtrlAction;
import com.alderia.raid.ui.DBView;
import com.alderia.raid.ui.EcView;
import com.alderia.raid.ui.ExtAction;
import com.alderia.raid.ui.LdAction;
import com.alderia.raid.ui.LdWizard;
import com.alderia.raid.ui.PdAction;
import com.alderia.raid.ui.SdAction;
import com.alderia.servlet.PMParameter;
import com.alderia.shasta.dba.ScheduleData;
import com.alderia.shasta.javabean.UserBean;
import com.alderia.shasta.servlet.DiscoverRaid;

import java.io.IOException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Subclasses implement the five abstract methods; everything else here is shared schema-driven
 * rendering and request handling that calls back into them.
 */
public abstract class PMRaid
{
	/**
	 * 自动更新 ( 单位: 毫秒 )
	 */
	protected static final long autoRefreshTime = 60 * 1000;
	
	/**
	 * Checkbox attributes render unchecked only when the value equals this string; any other
	 * value, including null or empty, renders checked.
	 */
	protected static final String FALSE = "0";

	/**
	 * Owning subsystem, stored by buildUISchema and null before it; getRaidObject(String) resolves
	 * ids from here, and processAction refreshes it after a successful action.
	 */
	protected Subsystem sub = null;
	
	/**
	 * Owning controller, stored by buildUISchema; the drive, array and spare lookups in action,
	 * isTrue and drawChildrenOfAttribute go through it, so a Subsystem, which may have none, is
	 * guarded where those lookups appear.
	 */
	protected Controller ctrl = null;

	/**
	 * Root element of the parsed UI schema; a Subsystem parses its own, every other object takes
	 * the one from its subsystem's getRootTag.
	 */
	private Element rootTag = null;
	
	/**
	 * The objectSet child for this object's type code; it is set last in buildUISchema and also
	 * serves as the built-once flag.
	 */
	private Element objectTag = null;
	
	/**
	 * Tab element that drawTagSet picked for the requested index; it is only overwritten, never
	 * cleared, and drawHTML reads it under the same lock.
	 */
	private Element tmpCurrentTab = null;
	
	/**
	 * Number of tab elements in the schema for this object, set by drawTagSet before counting
	 * visible tabs, and passed to plib_initTab in the page script.
	 */
	private int totalTabNum = 0;
	
	/**
	 * Attribute name to String value cache; because Hashtable rejects null values, every write
	 * into it is guarded by a null check, and attributeRefresh empties it.
	 */
	protected Hashtable attrSet = new Hashtable();

	/**
	 * Device identifier kept by subclasses; getDeviceID turns null into an empty string.
	 */
	protected String deviceID = null;

	public Element getRootTag()
	{
        return rootTag;
    }
	
	/**
	 * Returns "" rather than null so callers can concatenate it into option labels and legends.
	 */
	public String getDeviceID()
	{
		if ( deviceID == null ) {
			return "";
		} else {
			return deviceID;
		}
	}
	
	/**
	 * Text of the last failure from action or setAttribute; it is left unchanged on success, so it
	 * can still hold an earlier message.
	 */
	private String errorMsg = null;
	
	public String getErrorMsg()
	{
		return errorMsg;
	}
	
	/**
	 * Contract used throughout: the table arrives keyed by attribute names with "" values, the
	 * subclass puts values in place, and a return of 0 means success.
	 */
	public abstract int getAttribute( Hashtable nameSet );
	
	/**
	 * The table holds name to new value for changed attributes only; 0 means success, any other
	 * code is reported as a failure and the cache is not updated.
	 */
	public abstract int setAttribute( Hashtable nameSet );
	
	/**
	 * actBuf is either "" for direct calls or the XML document built in action(PMParameter, List,
	 * StringBuffer).
	 */
	public abstract int action( String actName, String actBuf );
	
	/**
	 * Status codes "0", "1" and "2" are combined by getSetStatus with "0" taking priority over
	 * "2".
	 */
	public abstract String getStatus();

	/**
	 * The status of a set of RAID objects: any "0" gives "0", otherwise any "2" gives "2",
	 * otherwise "1" (also when empty).
	 */
	static String getSetStatus( Enumeration objs ) {
		String status = "1";
		while ( objs.hasMoreElements() ) {
			// Each element must be a PMRaid, otherwise the cast throws ClassCastException.
			String objStatus = ( (PMRaid)objs.nextElement() ).getStatus();
			if ( "0".equals( objStatus ) ) {
				return "0";
			}
			if ( "2".equals( objStatus ) ) {
				status = "2";
			}
		}
		return status;
	}
	
	/**
	 * Called on the subsystem by processAction after a successful action, before the tree is
	 * rediscovered.
	 */
	public abstract void refresh();
	
	public Controller getController() {
		return this.ctrl;
	}

	public Subsystem getSubsystem() {
		return this.sub;
	}

	/**
	 * 由 object id ( type_host_sub_ctrl_... ) 找回对应的 RAID object
	 */
	public static PMRaid getRaidObject( HostSet hostSet, String sRaidObj )
	{
		// The id is split on '_' into type, host, subsystem, controller and then per-type ids; for
		// example "pd_h1_s0_c0_003" gives type pd and drive id "003" at index 4, while "ext" also
		// reads an extent id at index 5. Missing host, subsystem or controller keys give null and
		// the next call on them throws NullPointerException.
		String[] objInfo = PMString.split( sRaidObj, '_' );
		String obj = objInfo[0];
		String hostID = objInfo[1];
		
		Hashtable allHost = hostSet.getAllHost();
		Host host = (Host)allHost.get( hostID );

		PMRaid raidObj = null;
		
		// Host ids resolve to null; only subsystem-level objects and below are returned.
		if ( "host".equals( obj ) ) {
			return raidObj;
		}

		String subID = objInfo[2];
		SubsystemSet subSet = host.getSubsystemSet();
		Hashtable allSub = subSet.getAllSubsystem();
		Subsystem sub = (Subsystem)allSub.get( subID );
		
		// Subsystem ids need only three parts; every deeper type also needs the controller id at
		// index 3.
		if ( "sub".equals( obj ) ) {
			raidObj = sub;
			return raidObj;
		}

		String ctrlID = objInfo[3];
		ControllerSet ctrlSet = sub.getControllerSet();
		Hashtable allCtrl = ctrlSet.getAllController();
		Controller ctrl = (Controller)allCtrl.get( ctrlID );
		
		// Each branch walks one more level from the controller; drive, other drive and enclosure
		// ids sit at index 4.
		if ( "ctrl".equals( obj ) ) {
			raidObj = ctrl;
		}
		else
		if ( "ba".equals( obj ) ) {
			Battery ba = ctrl.getBattery();
			raidObj = ba;
		}
		else
		if ( "pdSet".equals( obj ) ) {
			PhysicalDriveSet pdSet = ctrl.getPhysicalDriveSet();
			raidObj = pdSet;
		}
		else
		if ( "pd".equals( obj ) ) {
			PhysicalDriveSet pdSet = ctrl.getPhysicalDriveSet();
			String pdID = objInfo[4];
			Hashtable allPD = pdSet.getAllPhysicalDrive();
			PhysicalDrive pd = (PhysicalDrive)allPD.get( pdID );
			raidObj = pd;
		}
		else
		if ( "ext".equals( obj ) ) {
			PhysicalDriveSet pdSet = ctrl.getPhysicalDriveSet();
			String pdID = objInfo[4];
			Hashtable allPD = pdSet.getAllPhysicalDrive();
			PhysicalDrive pd = (PhysicalDrive)allPD.get( pdID );
			String extID = objInfo[5];
			ExtendSet extSet = pd.getExtendSet();
			Hashtable allExt = extSet.getAllExtent();
			Extend ext = (Extend)allExt.get( extID );
			raidObj = ext;
		}
		else
		if ( "odSet".equals( obj ) ) {
			OtherDriveSet odSet = ctrl.getOtherDriveSet();
			raidObj = odSet;
		}
		else
		if ( "od".equals( obj ) ) {
			OtherDriveSet odSet = ctrl.getOtherDriveSet();
			String odID = objInfo[4];
			Hashtable allOD = odSet.getAllOtherDrive();
			OtherDrive od = (OtherDrive)allOD.get( odID );
			raidObj = od;
		}		
		else
		if ( "ecSet".equals( obj ) ) {
			raidObj = ctrl.getEnclosureSet();
		}
		else
		if ( "ec".equals( obj ) ) {
			// Enclosure lookup chains the set and table calls, so a missing enclosure id returns
			// null rather than throwing.
			raidObj = (Enclosure)ctrl.getEnclosureSet().getAllEnclosure().get( objInfo[4] );
		}
		else
		if ( "sdSet".equals( obj ) ) {
			SpareDriveSet sdSet = ctrl.getSpareDriveSet();
			raidObj = sdSet;
		}
		else {
			// All remaining types go through the controller's array set; a logical drive id is
			// read from index 4, and a type string that matches nothing leaves the result null.
			ArraySet daSet = ctrl.getArraySet();
			if ( "daSet".equals( obj ) ) {
				raidObj = daSet;
			}
			else
			if ( "da".equals( obj ) ) {
				// not implemented
			}
			else
			if ( "ld".equals( obj ) ) {
				String ldID = objInfo[4];
				Hashtable allLD = daSet.getAllLogicalDrive();
				LogicalDrive ld = (LogicalDrive)allLD.get( ldID );
				raidObj = ld;
			}
			else
			if ( "daLd".equals( obj ) ) {
				// not implemented
			}
		}
		return raidObj;
	}
	
	/**
	 * 由 object id 在本 subsystem 中找回对应的 RAID object
	 */
	public PMRaid getRaidObject( String sRaidObj )
	{
		// Same id format as the static version, but resolution starts from this object's sub
		// field, so the host and subsystem parts only hold their positions; sub must have been set
		// by buildUISchema.
		String[] objInfo = PMString.split( sRaidObj, '_' );
		String obj = objInfo[0];
		String hostID = objInfo[1];
		
		PMRaid raidObj = null;
		
		// Host ids give null, as in the static lookup.
		if ( "host".equals( obj ) ) {
			return raidObj;
		}

		String subID = objInfo[2];
		
		if ( "sub".equals( obj ) ) {
			raidObj = sub;
			return raidObj;
		}

		// From here on, the id needs a controller part that exists under this subsystem.
		String ctrlID = objInfo[3];
		ControllerSet ctrlSet = sub.getControllerSet();
		Hashtable allCtrl = ctrlSet.getAllController();
		Controller ctrl = (Controller)allCtrl.get( ctrlID );
		
		if ( "ctrl".equals( obj ) ) {
			raidObj = ctrl;
		}
		else
		if ( "ba".equals( obj ) ) {
			Battery ba = ctrl.getBattery();
			raidObj = ba;
		}
		else
		if ( "pdSet".equals( obj ) ) {
			PhysicalDriveSet pdSet = ctrl.getPhysicalDriveSet();
			raidObj = pdSet;
		}
		else
		if ( "pd".equals( obj ) ) {
			PhysicalDriveSet pdSet = ctrl.getPhysicalDriveSet();
			String pdID = objInfo[4];
			Hashtable allPD = pdSet.getAllPhysicalDrive();
			PhysicalDrive pd = (PhysicalDrive)allPD.get( pdID );
			raidObj = pd;
		}
		else
		if ( "ext".equals( obj ) ) {
			PhysicalDriveSet pdSet = ctrl.getPhysicalDriveSet();
			String pdID = objInfo[4];
			Hashtable allPD = pdSet.getAllPhysicalDrive();
			PhysicalDrive pd = (PhysicalDrive)allPD.get( pdID );
			String extID = objInfo[5];
			ExtendSet extSet = pd.getExtendSet();
			Hashtable allExt = extSet.getAllExtent();
			Extend ext = (Extend)allExt.get( extID );
			raidObj = ext;
		}
		else
		if ( "odSet".equals( obj ) ) {
			OtherDriveSet odSet = ctrl.getOtherDriveSet();
			raidObj = odSet;
		}
		else
		if ( "od".equals( obj ) ) {
			OtherDriveSet odSet = ctrl.getOtherDriveSet();
			String odID = objInfo[4];
			Hashtable allOD = odSet.getAllOtherDrive();
			OtherDrive od = (OtherDrive)allOD.get( odID );
			raidObj = od;
		}		
		else
		if ( "ecSet".equals( obj ) ) {
			raidObj = ctrl.getEnclosureSet();
		}
		else
		if ( "ec".equals( obj ) ) {
			raidObj = (Enclosure)ctrl.getEnclosureSet().getAllEnclosure().get( objInfo[4] );
		}
		else
		if ( "sdSet".equals( obj ) ) {
			SpareDriveSet sdSet = ctrl.getSpareDriveSet();
			raidObj = sdSet;
		}
		else {
			ArraySet daSet = ctrl.getArraySet();
			if ( "daSet".equals( obj ) ) {
				raidObj = daSet;
			}
			else
			if ( "da".equals( obj ) ) {
				// not implemented
			}
			else
			if ( "ld".equals( obj ) ) {
				String ldID = objInfo[4];
				Hashtable allLD = daSet.getAllLogicalDrive();
				LogicalDrive ld = (LogicalDrive)allLD.get( ldID );
				raidObj = ld;
			}
			else
			if ( "daLd".equals( obj ) ) {
				// not implemented
			}
		}
		return raidObj;
	}
	
	/**
	 * Emptying the cache makes the next getAttributeOrg call query the subclass again.
	 */
	public void attributeRefresh()
	{
		attrSet.clear();
	}
	
	/**
	 * Queries the subclass for one name, copies any non-null results into the cache, then answers
	 * from the cache.
	 */
	public String getAttributeStaticOrg( String name )
	{
		if ( name == null ) {
			return null;
		}
		
		Hashtable nameSet = new Hashtable();
		nameSet.put( name, "" );
		int rtn = getAttribute( nameSet );
		// On failure the cache is left as it was, so the returned value may be an older cached one
		// or null.
		if ( rtn != 0 ) {
			System.out.println( "----name: " + name + ", value: null, rtn: " + rtn );
		} else {
			Enumeration attrKeys = nameSet.keys();
			while ( attrKeys.hasMoreElements() ) {
				String attrKey = (String)attrKeys.nextElement();
				Object value = nameSet.get( attrKey );
				if ( value != null ) {
					attrSet.put( attrKey, value );
				}
			}
		}
		// Reading back through the cache means an attribute the subclass did not supply returns
		// null.
		return getAttribute( name );
	}
	
	/**
	 * Cache first; a miss triggers a single-name query, so an attribute the subclass never
	 * supplies is queried again on every call.
	 */
	public String getAttributeOrg( String name )
	{
		String value = (String)attrSet.get( name );
		if ( value == null ) {
			return getAttributeStaticOrg( name );
		} else {
			return value;
		}
	}
	
	/**
	 * Cache only, never queries the subclass; the null check is needed because Hashtable.get(null)
	 * throws NullPointerException.
	 */
	public String getAttribute( String name )
	{
		// A null name comes from schema attribute elements without a name attribute.
		if ( name == null ) {
			return null;
		}
		String value = (String)attrSet.get( name );
		if ( value == null ) {
			return null;
		} else {
			return value;
		}
	}
	
	/**
	 * Fills the cache for all attribute elements of one attributeSet in a single subclass call,
	 * and returns that call's code or 0.
	 */
	public int getAttribute( Element attributeSet )
	{
		Hashtable nameSet = new Hashtable();

		Hashtable tmpAttr = new Hashtable();
		
		List allAttribute = attributeSet.getChildren( "attribute" );
		for ( int i = 0; i < allAttribute.size(); i++ ) {
			Element attribute = (Element)allAttribute.get( i );
			// The name may be null when the element has no name attribute; such entries add
			// nothing to the query below.
			String attrName = getNodeAttributeValue( attribute, "name" );
			
			String attrValidated = getNodeAttributeValue( attribute, "validated" );
			
			String attrPreprocess = getNodeAttributeValue( attribute, "preprocess" );
			// Preprocessed attributes are computed locally instead of queried; the casts require
			// this object to be the matching type, for example getDegreCF() only on a Battery.
			if ( attrPreprocess != null ) {
				String value = null;
				if ( "getStatus()".equals( attrPreprocess ) ) {
					value = getStatus();
				} else
				if ( "getEnclosureDevID()".equals( attrPreprocess ) ) {
					// The preprocess name must be one of these five getters, since tmpAttr is a
					// Hashtable and would refuse the null left by an unknown name.
					PhysicalDrive pd = (PhysicalDrive)this;
					value = pd.getEnclosureDevID();
				} else
				if ( "getPdAndLdStatus()".equals( attrPreprocess ) ) {
					PhysicalDrive pd = (PhysicalDrive)this;
					value = pd.getPdAndLdStatus();
				} else
				if ( "getDegreCF()".equals( attrPreprocess ) ) {
					Battery ba = (Battery)this;
					value = ba.getDegreCF();
				} else
				if ( "getTextVoltage()".equals( attrPreprocess ) ) {
					Battery ba = (Battery)this;
					value = ba.getTextVoltage();
				}
				tmpAttr.put( attrName, value );
			} else {
				if ( attrValidated != null ) {
					// A plain validated expression such as "raidLevel != 0" has its first word,
					// "raidLevel", queried together with the attribute so isTrue can read it from
					// the cache; an expression naming a computed key like "isJBOD()" is evaluated
					// by isTrue instead.
					if ( attrValidated.indexOf( "()" ) < 0 ) {
						attrValidated = PMString.left( attrValidated, ' ' );
					} else {
						attrValidated = null;
					}
				}
				String[] names = { attrName, attrValidated };
				// The loop stops at the first null, so a missing name skips both entries, and a
				// missing validated expression adds only the name.
				for ( int j = 0; j < names.length && names[j] != null; j++ ) {
					nameSet.put( names[j], "" );
				}
			}
		}
		
		// With nothing to query the subclass is not called and 0 is returned.
		if ( nameSet.size() <= 0 ) {
			return 0;
		}
		
		int rtn = getAttribute( nameSet );
		// A failure returns before the cache is touched, so earlier values remain.
		if ( rtn != 0 ) {
			return rtn;
		}
		
		// Only values the subclass filled in are cached; Hashtable cannot hold null values anyway.
		Enumeration keys = nameSet.keys();
		while ( keys.hasMoreElements() ) {
			String key = (String)keys.nextElement();
			String value = (String)nameSet.get( key );
			if ( value != null ) {
				attrSet.put( key, value );
			}
		}
		
		// Preprocessed values are stored after the queried ones, so they take precedence when both
		// use the same key.
		Enumeration tmpAttrKeys = tmpAttr.keys();
		while ( tmpAttrKeys.hasMoreElements() ) {
			Object objKey = tmpAttrKeys.nextElement();
			Object objValue = tmpAttr.get( objKey );
			attrSet.put( objKey, objValue );
		}
		
		return 0;
	}
	
	/**
	 * Sends only changed values from the request to the subclass in one call, then mirrors them
	 * into the cache.
	 */
	public int setAttribute( PMParameter req, Element attributeSet )
	{
		Hashtable nameSet = new Hashtable();
		
		List allAttr = attributeSet.getChildren( "attribute" );
		for ( int i = 0; i < allAttr.size(); i++ ) {
			Element attr = (Element)allAttr.get( i );
			Element childOfAttr = attr.getChild( "displayType" );
			// Each attribute element needs a displayType child, because getNodeAttributeValue
			// dereferences the node it is given.
			String type = getNodeAttributeValue( childOfAttr, "type" );
			String attrName = getNodeAttributeValue( attr, "name" );
			String attrValue = req.getString( attrName, null );
			String oldAttrValue = getAttribute( attrName );

			// Read-only attributes and fields absent from the request are skipped.
			if ( attrValue == null || "display".equals( type ) ) {
				continue;
			}
			// The checkbox markup pairs the box with a hidden field of the same name holding
			// "off"; "on" becomes "1" and anything else "0".
			if ( "checkBox".equals( type ) ) {
				if ( "on".equals( attrValue ) ) {
					attrValue = "1";
				} else {
					attrValue = "0";
				}
			}
			// The old value comes from the cache only, so with an empty cache every submitted
			// value counts as changed.
			if ( attrValue.equals( oldAttrValue ) ) {
				continue;
			}

			nameSet.put( attrName, attrValue );
		}
		
		// The subclass is called even when nothing changed, with an empty table.
		int rtn = setAttribute( nameSet );
		if ( rtn != 0 ) {
			errorMsg = "setAttribute error. code: " + rtn;
			return rtn;
		}
		
		// After success the cache holds the new values, so the redraw shows them without querying
		// again.
		Enumeration keys = nameSet.keys();
		while ( keys.hasMoreElements() ) {
			String key = (String)keys.nextElement();
			String value = (String)nameSet.get( key );
			if ( value != null ) {
				attrSet.put( key, value );
			}
		}
				
		return 0;
	}
	
	/**
	 * The act parameter is "name" or "name_type", for example "extentSpare_schedule"; with any
	 * other number of parts the type stays null. Three actions are handled here directly, all
	 * others are sent as an XML document, stored as a schedule, or routed per extent.
	 */
	public int action( PMParameter req, List allCls ,StringBuffer pActName) throws IOException
	{
		String act = req.getString( "act", "" );
		String[] acts = PMString.split( act, '_' );
		String actName = acts[0];
		String actType = null;
		if ( acts.length == 2 ) {
			actType = acts[1];
		}
		
		//传回 action name, 以便之后判断动作到底是那一个 action.
		pActName.append(actName);
		// The name goes back through pActName so processAction can choose its messages even when
		// this method fails.
		if ( "logicalDriveDelete".equals( actName ) ) {
			// Checked boxes come joined with ';'; the part after the last '_' of each is the
			// logical drive id, matching the "ld_..._id" values drawn in the list view.
			String reqChkBx = req.getStrings( "chkbx", ';' );
			if ( reqChkBx == null ) {
				errorMsg = "No Logical Drive selected.";
				return -1;
			}
			String[] ldIDs = PMString.split( reqChkBx, ';' );

			ArraySet daSet = ctrl.getArraySet();
			Hashtable allLd = daSet.getAllLogicalDrive();
			for ( int i = 0; i < ldIDs.length; i++ ) {
				// Drives are processed in order and the loop stops at the first failure; drives
				// already deleted stay deleted.
				String ldID = PMString.lastRight( ldIDs[i], '_' );
				LogicalDrive ld = (LogicalDrive)allLd.get( ldID );
				if ( ld == null ) {
					errorMsg = "This Logical Drive had disappeared.";
					return -1;
				}
				// Background work is paused before the delete: activity 1 sync, 2 rebuild, 3
				// migration, 4 initialization; the pause results are not checked.
				String driveActivity = ld.getActivity();
				if ( "1".equals( driveActivity ) ) {
					ld.action( "syncPause", "" );
				} else
				if ( "2".equals( driveActivity ) ) {
					ld.action( "rebuildPause", "" );
				} else
				if ( "3".equals( driveActivity ) ) {
					ld.action( "migrationPause", "" );
				}
				else if("4".equals(driveActivity))
				{
					/* 暫停背景執行的Initialize工作 */
					ld.action( "initPause", "" );
				}

				// Schedules are removed only after the drive itself was deleted, keyed by the full
				// checkbox value.
				int rtn = ld.action( actName, "" );
				if ( rtn != 0 ) {
					errorMsg = "ld.action() logicalDriveDelete error: " + rtn;
					return rtn;
				}
				// Any schedule-store exception becomes a -1 result with the exception text in
				// errorMsg.
				try {
					ScheduleData.removeByObject( ldIDs[i] );
				} catch( Exception e ) {
					errorMsg = "ld.action() ScheduleData.removeByObject() error: " + e.toString();
					return -1;
				}
			}
		}
		else
		if ( "extentDelete".equals( actName ) ) {
			// Merging works on the drive page only; the extent keyed "001" is taken, and its
			// absence is treated as already merged.
			if ( !( this instanceof PhysicalDrive ) ) {
				errorMsg = "Not Physical Drive!";
				return -1;
			}
			PhysicalDrive pd = (PhysicalDrive)this;
			ExtendSet extSet = pd.getExtendSet();
			Hashtable allExt = extSet.getAllExtent();
			Extend ext = (Extend)allExt.get( "001" );
			if ( ext == null ) {
				errorMsg = "This Extent had been marged.";
				return -1;
			}
			int rtn = ext.action( actName, "" );
			if ( rtn != 0 ) {
				errorMsg = "ext.action() extentDelete error: " + rtn;
				return rtn;
			}
		}
		else
		if ( "extentFree".equals( actName ) ) {
			// Frees the checked spare extents one by one, stopping at the first failure.
			String reqChkBx = req.getStrings( "chkbx", ';' );
			if ( reqChkBx == null ) {
				errorMsg = "Not Choice Spare Drive!";
				return -1;
			}
			String[] extIDs = PMString.split( reqChkBx, ';' );

			SpareDriveSet sdSet = ctrl.getSpareDriveSet();
			Hashtable allSd = sdSet.getAllExtent();
			for ( int i = 0; i < extIDs.length; i++ ) {
				// The key is the part after the last '_' of the checkbox value and must match a
				// key of the spare set's extent table.
				String extID = PMString.lastRight( extIDs[i], '_' );
				Extend ext = (Extend)allSd.get( extID );
				if ( ext == null ) {
					errorMsg = "This Spare Drive had disappeared.";
					return -1;
				}
				int rtn = ext.action( actName, "" );
				if ( rtn != 0 ) {
					errorMsg = "ext.action() extentFree error: " + rtn;
					return rtn;
				}
			}
		}
		else {
			// Builds <action name='x'> with one <attribute name value/> per schema attribute of
			// every given classification; request parameters that are absent become empty values.
			StringBuffer actBuf = new StringBuffer(
				"<?xml version='1.0' encoding='iso-8859-1'?>" );
			actBuf.append( "<action name='" + actName + "'>" );
			for ( int i = 0; i < allCls.size(); i++ ) {
				Element tmpCls = (Element)allCls.get( i );

				// This local shadows the attrSet cache field; it is the schema's attributeSet
				// element.
				Element attrSet = tmpCls.getChild( "attributeSet" );
				List allAttr = attrSet.getChildren( "attribute" );
				for ( int j = 0; j < allAttr.size(); j++ ) {
					Element attr = (Element)allAttr.get( j );
					String attrName = getNodeAttributeValue( attr, "name" );
					String attrValue = req.getString( attrName, "" );
					
					// A physicalDrive value is a ';' list of three-part ids; for example
					// "ext_2_001;ext_3_000" yields value='2' extent='001' and value='3'
					// extent='000'.
					if ( "physicalDrive".equals( attrName ) ) {
						String[] exts = PMString.split( attrValue, ';' );
						
						for ( int k = 0; k < exts.length; k++ ) {
							String[] ids = PMString.split( exts[k], '_' );

							// The first entry without exactly three parts ends the list for the
							// XML; later entries are dropped.
							if ( ids.length != 3 ) {
								break;
							}
							
							String pdID = ids[1];
							String extID = ids[2];
							
							actBuf.append( "<attribute name='" + attrName + "' value='" +
								pdID + "' extent='" + extID + "'/>" );
						}
					} else {
						actBuf.append( "<attribute name='" + attrName + "' value='" +
							attrValue + "'/>" );
					}
				}
			}
			actBuf.append( "</action>" );
			// The full action document is written to standard output before it runs or is
			// scheduled.
			System.out.println( actBuf );
	
			// A schedule type stores the action instead of running it; unset timing parameters
			// default to -1 and the run type to 0.
			if ( "schedule".equals( actType ) ) {
				ScheduleData sche = new ScheduleData();
				sche.setRunType( req.getInt( "runType", 0 ) );
				sche.setMinute( req.getInt( "minute", -1 ) );
				sche.setHour( req.getInt( "hour", -1 ) );
				sche.setWeek( req.getInt( "week", -1 ) );
				sche.setDay( req.getInt( "day", -1 ) );
				sche.setMonth( req.getInt( "month", -1 ) );
				sche.setRaidObject( req.getString( "object", "" ) );
				sche.setActionName( actName );
				sche.setActionXML( actBuf.toString() );
				boolean rtn = sche.create();
				if ( !rtn ) {
					errorMsg = "schedule error, mag: " + sche.getErrorMsg();
					return -1;
				}
			}
			else
			if ( "extentSpare".equals( actName ) ) {
				// Each selected extent gets its own action call carrying the same full XML, and
				// the first failure stops the loop.
				PhysicalDriveSet pdSet = ctrl.getPhysicalDriveSet();
				Hashtable allPd = pdSet.getAllPhysicalDrive();

				String attrValue = req.getString( "physicalDrive", "" );
				String[] exts = PMString.split( attrValue, ';' );
						
				for ( int i = 0; i < exts.length; i++ ) {
					String[] ids = PMString.split( exts[i], '_' );

					// Unlike the XML builder, a malformed entry here is reported as an error with
					// the whole parameter in the message.
					if ( ids.length != 3 ) {
						errorMsg = "ext.action() extentSpare error: " + exts[i] +
							"(" + attrValue + ")";
						return -1;
					}
							
					String pdID = ids[1];
					String extID = ids[2];
					PhysicalDrive pd = (PhysicalDrive)allPd.get( pdID );
					ExtendSet extSet = pd.getExtendSet();
					Hashtable allExt = extSet.getAllExtent();
					Extend ext = (Extend)allExt.get( extID );

					int rtn = ext.action( actName, actBuf.toString() );
					if ( rtn != 0 ) {
						errorMsg = "ext.action() extentSpare error: " + rtn;
						return rtn;
					}
				}
			}
			else
			if ( "extentSplit".equals( actName ) ) {
				// Splitting applies only on a physical drive page and only while the drive has
				// fewer extents than the controller's limit.
				if ( !( this instanceof PhysicalDrive ) ) {
					errorMsg = "Not Physical Drive!";
					return -1;
				}
				PhysicalDrive pd = (PhysicalDrive)this;

				ExtendSet extSet = pd.getExtendSet();
				Hashtable allExt = extSet.getAllExtent();
				int maxExtentPerDisk = ctrl.getMaxExtentPerDisk();
				if ( allExt.size() >= maxExtentPerDisk ) {
					errorMsg = "Cannot split extent again.";
					return -1;
				}
				// The last extent is taken as key count-1 padded to three digits, for example 3
				// extents give "002"; this assumes keys run "000", "001", ... without gaps.
				DecimalFormat df = new DecimalFormat( "000" );
				Extend ext = (Extend)allExt.get( df.format( allExt.size()-1 ) );
				int rtn = ext.action( actName, actBuf.toString() );
				if ( rtn != 0 ) {
					errorMsg = "ext.action() extentSplit error: " + rtn;
					return rtn;
				}
			} else {
				// Every other action name goes to the subclass with the XML document.
				int rtn = action( actName, actBuf.toString() );
				if ( rtn != 0 ) {
					errorMsg = "action() " + actName + " error: " + rtn;
					return rtn;
				}
			}
		}
		
		return 0;
	}
	
	/**
	 * Builds once per object; a Subsystem parses the schema text supplied by the sub argument, any
	 * other object first makes sure its subsystem is built and then shares its root element, and
	 * each picks its own objectSet child by type code.
	 */
	public void buildUISchema( Subsystem sub, Controller ctrl ) throws JDOMException, IOException {
		// An already built object returns at once, even if called with a different subsystem or
		// controller.
		if ( objectTag != null ) {
			return;
		}

		this.sub = sub;
		this.ctrl = ctrl;
		
		String obj = null;

		// The instanceof chain is checked in this order and the first match decides the type code.
		if ( this instanceof Subsystem ) {
			SAXBuilder builder = new SAXBuilder();
			builder.setIgnoringElementContentWhitespace( true );
			try {
				// Whitespace-only element content is dropped, so getValue and getChildren see only
				// meaningful nodes.
				Document doc = builder.build( sub.getUISchema() );			
				rootTag = doc.getRootElement();
				obj = "sub";
			} catch( JDOMException je ) {
				// Parse and read errors are rethrown as new exceptions carrying only the message.
				throw new JDOMException( je.getMessage() );
			} catch( IOException ioe ) {
				throw new IOException( ioe.getMessage() );
			}
		}
		else
		if ( this instanceof Controller ) {
			// The subsystem's own guard makes this call parse only once; the controller passed
			// first is the one stored on the subsystem.
			sub.buildUISchema( sub, ctrl );
			rootTag = sub.getRootTag();
			obj = "ctrl";
			
			// Every feature named raidLevel hands the name of its first object child to the
			// controller, so with several such features the last one applies.
			Element featureSet = rootTag.getChild("objectSet").getChild(obj).getChild("featureSet");
			List listFeature = featureSet.getChildren("feature");
			Iterator itFeature = listFeature.iterator();
			while(itFeature.hasNext())
			{	
				Element feature  = (Element) itFeature.next();
				String name = feature.getAttributeValue("name");
				if("raidLevel".equals(name))
				{
					Element objRaidLevel = feature.getChild("object");
					String objRaidLevelName = objRaidLevel.getAttributeValue("name");
					ctrl.setRAIDLevel( objRaidLevelName );
				}
			}
		}
		else
		if ( this instanceof Battery ) {
			sub.buildUISchema( sub, ctrl );
			rootTag = sub.getRootTag();
			obj = "ba";
		}
		else
		if ( this instanceof PhysicalDriveSet ) {
			sub.buildUISchema( sub, ctrl );
			rootTag = sub.getRootTag();
			obj = "pdSet";
		}
		else
		if ( this instanceof PhysicalDrive ) {
			sub.buildUISchema( sub, ctrl );
			rootTag = sub.getRootTag();
			obj = "pd";
		}
		else
		if ( this instanceof Extend ) {
			sub.buildUISchema( sub, ctrl );
			rootTag = sub.getRootTag();
			obj = "ext";
		}
		else
		if ( this instanceof OtherDriveSet ) {
			sub.buildUISchema( sub, ctrl );
			rootTag = sub.getRootTag();
			obj = "odSet";
		}
		else
		if ( this instanceof OtherDrive ) {
			sub.buildUISchema( sub, ctrl );
			rootTag = sub.getRootTag();
			obj = "od";
		}
		else
		if ( this instanceof SpareDriveSet ) {
			sub.buildUISchema( sub, ctrl );
			rootTag = sub.getRootTag();
			obj = "sdSet";
		}
		else
		if ( this instanceof EnclosureSet ) {
			sub.buildUISchema( sub, ctrl );
			rootTag = sub.getRootTag();
			obj = "ecSet";
		}
		else
		if ( this instanceof Enclosure ) {
			sub.buildUISchema( sub, ctrl );
			rootTag = sub.getRootTag();
			obj = "ec";
		}
		else
		if ( this instanceof ArraySet ) {
			sub.buildUISchema( sub, ctrl );
			rootTag = sub.getRootTag();
			obj = "daSet";
		}
		else
		if ( this instanceof DiskArray ) {
			sub.buildUISchema( sub, ctrl );
			rootTag = sub.getRootTag();
			obj = "da";
		}
		else
		if ( this instanceof LogicalDrive ) {
			sub.buildUISchema( sub, ctrl );
			rootTag = sub.getRootTag();
			obj = "ld";
		}

		// Set last so that a failure above leaves the object unbuilt and the next call tries
		// again.
		objectTag = rootTag.getChild( "objectSet" ).getChild(obj);

	}
	
	/**
	 * Returns the child's text content, or null when the child is missing; the node itself must
	 * not be null.
	 */
	private String getNodeChildrenValue( Element node, String childrenName ) {
		Element children = node.getChild( childrenName );
		if ( children == null ) {
			return null;
		} else {
			return children.getValue();
		}
	}
	
	/**
	 * Null only for a missing attribute; a null node throws NullPointerException.
	 */
	private String getNodeAttributeValue( Element node, String attrName ) {
		Attribute attr = node.getAttribute( attrName );
		if ( attr == null ) {
			return null;
		} else {
			return attr.getValue();
		}
	}

	/**
	 * String.valueOf turns null into "null" before form-encoding in UTF-8, so spaces become '+'.
	 */
	private static String encodeUrl( String s ) throws IOException {
		return URLEncoder.encode( String.valueOf( s ), "UTF-8" );
	}

	/**
	 * Escapes the five HTML-special characters; everything else is copied unchanged and null
	 * becomes "null".
	 */
	private static String escapeHtml( String s ) {
		String str = String.valueOf( s );
		StringBuffer buf = new StringBuffer( str.length() );
		for ( int i = 0; i < str.length(); i++ ) {
			char c = str.charAt( i );
			switch ( c ) {
				case '&': buf.append( "&amp;" ); break;
				case '<': buf.append( "&lt;" ); break;
				case '>': buf.append( "&gt;" ); break;
				case '"': buf.append( "&quot;" ); break;
				case '\'': buf.append( "&#39;" ); break;
				default: buf.append( c );
			}
		}
		return buf.toString();
	}

	private static String escapeJs( String s ) {
		String str = String.valueOf( s );
		StringBuffer buf = new StringBuffer( str.length() );
		for ( int i = 0; i < str.length(); i++ ) {
			char c = str.charAt( i );
			if ( Character.isLetterOrDigit( c ) || c == '_' ) {
				buf.append( c );
			} else {
				buf.append( "\\u" ).append( Integer.toHexString( c | 0x10000 ).substring( 1 ) );
			}
		}
		return buf.toString();
	}
	
	/**
	 * Renders without a request; the CreateLD1Help help branch reads req, so pages that reach it
	 * need the six-argument form.
	 */
	public StringBuffer drawHTML(
		UserBean userBean,
		String reqObject, int reqTab, String rights, String msg ) throws
		JDOMException, IOException, SQLException {
		return drawHTML( userBean, reqObject, reqTab, rights, msg, null );
	}

	/**
	 * Builds the whole page: title row with the object's display name and help link, an optional
	 * message row, the tab strip, the current tab's body, and a closing script that initializes
	 * the tabs and selects the object in the tree.
	 */
	public StringBuffer drawHTML(
		UserBean userBean,
		String reqObject, int reqTab, String rights, String msg,
		PMParameter req ) throws
		JDOMException, IOException, SQLException {
		StringBuffer out = new StringBuffer();

		out.append( "<html>" );
		out.append( "<head>" );
		out.append( "<title></title>" );
		out.append( "<meta http-equiv=Content-Type content='text/html; charset=utf-8'>" );
		out.append( "<link rel='stylesheet' href='css/main.css' type='text/css'>" );
		out.append( "<link rel='stylesheet' href='css/help.css' type='text/css'>" );
		out.append( "<link rel='stylesheet' href='css/text1.css' type='text/css'>" );
		out.append(
			"<div id=overDiv style='position:absolute; visibility:hidden; z-index:1000;'></div>" );
		out.append( "<script src='js/overlib.js'></script>" );

		out.append( "<script src='js/ua.js'></script>" );
		out.append( "<script src='js/plib.js'></script>" );
		out.append( "<script src='js/slib.js'></script>" );
		out.append( "<script src='js/date.js'></script>" );

		out.append( "</head>" );
		out.append( "<body>" );
		out.append(
			"<table width=100% border=1 cellspacing=0 cellpadding=2 align=center bordercolor=#666666 bordercolordark=#FFFFFF>" );
		out.append( "<tr>" );
		out.append( "<td bgcolor=#F9D5A0>" );
		out.append(
			"<table width=100% border=0 cellspacing=0 cellpadding=2>" );
		out.append( "<tr>" );
		out.append( "<td><span class=text1>" +
			userBean.getMessage( getNodeAttributeValue( objectTag, "displayName" ) ) + "</span></td>" );

		// The tab strip is rendered first because it decides which tab element is current.
		String sDrawTagSet = null;
		Element currentTab = null;
		// drawTagSet writes tmpCurrentTab as a field; holding the object's lock across that call
		// and the read keeps concurrent renders of the same object from picking up each other's
		// tab.
		synchronized( this ) {
			sDrawTagSet = drawTagSet( userBean, reqObject, reqTab, rights ).toString();
			currentTab = tmpCurrentTab;
		}

		// A missing or empty helpID falls back to the generic "Help" page.
		String helpID = getNodeAttributeValue( currentTab, "helpID" );
		if ( helpID == null ) {
			helpID = "Help";
		}
		if ( helpID.length() == 0 ) {
			helpID = "Help";
		}
		// Create logical drive wizard: the help page follows the current step
		if ( "CreateLD1Help".equals( helpID ) ) {
			// The wizard steps map to later help pages: step 1 gives CreateLD2Help up to step 4
			// giving CreateLD5Help; step 0 or any other keeps CreateLD1Help.
			int reqStep = req.getInt("step",0);
			switch ( reqStep ) {
				case 1:
					helpID = "CreateLD2Help";
					break;
				case 2:
					helpID = "CreateLD3Help";
					break;
				case 3:
					helpID = "CreateLD4Help";
					break;
				case 4:
					helpID = "CreateLD5Help";
					break;
				default:
					break;
			}
		}

		out.append(
			"<td align=right onclick=openHelpWindow('help.jsp?file=" +
			helpID + "')>" );
		out.append(
			"<img name=HELP_01 src='images/HELP_01.gif' border=0 onMouseOver=changeImages('images/HELP_01-over.gif')" );
		out.append(
			" onMouseOut=changeImages('images/HELP_01.gif') style='cursor:pointer'>" );
		out.append( "</td>" );
		out.append( "</tr>" );
		out.append( "</table>" );

		// msg has the form "type,text"; type "1" marks an error shown on red, anything else a
		// notice on yellow, and the text is translated through userBean.
		if ( msg != null ) {
			String msgType = PMString.left( msg, ',' );
			String msgDesc = PMString.right( msg, ',' );
			String msgColor = "";
			String msgBgColor = "#FFFF66";
			
			if ( "1".equals( msgType ) ) {
				msgBgColor = "#FF0033";
				msgColor = "#FFFFFF";
			}

			out.append(
				"<tr><td bgcolor='" + msgBgColor + "'>" );
			out.append(
				"	<table width=100% border=0 cellspacing=0 cellpadding=2>" );
			out.append(
				"		<tr><td><span class=text1>" );
			out.append( userBean.getMessage(msgDesc) );
			out.append(
				"		</font></span></td></tr>" );
			out.append(
				"	</table>" );
			out.append( "</td></tr>" );
		}

		out.append( "</td>" );
		out.append( "</tr>" );
		out.append( "<tr width=100%>" );
		out.append( "<td bgcolor=#ADBEDA>" );
		out.append(
			"<table width=100% cellpadding=0 cellspacing=1 border=0>" );
		out.append( sDrawTagSet );

		// A tab without a name attribute is built generically from its classifications and
		// actions; a named tab is drawn by a dedicated UI helper.
		String tabName = getNodeAttributeValue( currentTab, "name" );
		if( null == tabName )
		{
			// The generic form wrap opens only when the tab has an actionSet, and drawFormEnd
			// closes it under the same condition.
			out.append( drawFormStart( currentTab, reqObject, reqTab ) );
			out.append(
				drawClassificationSet(
					userBean,
					currentTab, reqObject,
					reqTab, rights ) );
			out.append( drawTagAction( userBean, currentTab, rights ) );
			out.append( drawFormEnd( currentTab ) );
		}
		else if ( "ctrlSchedule".equals(tabName)) {
			out.append(
				DBView.drawSchedule(
					userBean,
					currentTab,
					this, reqObject, reqTab, rights, true, true ) );
		} else
		if ( "ctrlLock".equals( tabName ) ) {
			out.append(
				CtrlAction.drawLock(
					userBean,
					currentTab, 
					ctrl, reqObject, reqTab, rights ) );
		} else
		if ( "ctrlRestore".equals( tabName ) ) {
			out.append(
				CtrlAction.drawRestore(
					userBean,
					currentTab,
					ctrl, reqObject, reqTab, rights ) );
		} else
		if ( "ctrlFlash".equals( tabName ) ) {
			out.append(
				CtrlAction.drawFlash(
					userBean,
					currentTab,
					ctrl, reqObject, reqTab, rights ) );
		} else
		if ( "ldCreate".equals( tabName ) ) {
			out.append(
				LdWizard.drawCreateArray(
					userBean,
					currentTab,
					ctrl, reqObject, reqTab, rights, req ) );
		} else
		if ( "sdCreate".equals( tabName ) ) {
			out.append(
				SdAction.drawCreate(
					userBean,
					currentTab,
					ctrl, reqObject, reqTab, rights ) );
		} else
		if ( "extentSplit".equals( tabName ) ) {
			out.append(
				ExtAction.drawExtentSplit(
					userBean,
					currentTab,
					ctrl, reqObject, reqTab, rights ) );
		} else
		if ( "extentDelete".equals( tabName ) ) {
			out.append(
				ExtAction.drawExtentDelete(
					userBean,
					currentTab, 
					ctrl, reqObject, reqTab, rights ) );
		} else
		if ( "allPdsMp".equals( tabName ) ) {
			out.append(
				PdAction.drawScheduleAllMP(
					userBean,
					currentTab,
					ctrl, reqObject, reqTab, rights ) );
		}
		else if (	"createJBOD".equals(tabName)	) {
				out.append( 
					PdAction.drawCreatJBOD(userBean, currentTab, ctrl, reqObject, reqTab, rights));
		}
		else
		if ( "diskMapping".equals( tabName ) ) {
			// The logical drive, physical drive and enclosure helpers cast this object, so the
			// schema may list those tab names only under the matching object type.
			out.append(
				LdAction.drawDiskMapping(
					userBean,
					currentTab,
					ctrl,
					(LogicalDrive)this, reqObject, reqTab, rights ) );
		} else
		if ( "ldMigration".equals( tabName ) ) {
			out.append(
				LdAction.drawMigration(
					userBean,
					currentTab,
					ctrl,
					(LogicalDrive)this, reqObject, reqTab, rights ) );
		} else
		if ( "ldRebuild".equals( tabName ) ) {
			out.append(
				LdAction.drawRebuild(
					userBean,
					currentTab,
					ctrl,
					(LogicalDrive)this, reqObject, reqTab, rights ) );
		} else
		if ( "ldSynchronization".equals( tabName ) ) {
			out.append( 
				LdAction.drawSynchronization(
					userBean,
					currentTab,
					ctrl,
					(LogicalDrive)this, reqObject, reqTab, rights ) );
		} else
		if ( "ldRedundancyCheck".equals( tabName ) ) {
			out.append(
				LdAction.drawRedunduncyCheck(
					userBean,
					currentTab,
					ctrl,
					(LogicalDrive)this, reqObject, reqTab, rights ) );
		} else
		if ( "ldInitialization".equals( tabName ) ) {
			out.append(
				LdAction.drawInitialization(
					userBean,
					currentTab,
					ctrl,
					(LogicalDrive)this, reqObject, reqTab, rights ) );
		} else
		if ( "ldActivate".equals( tabName ) ) {
			out.append(
				LdAction.drawActivate(
					userBean,
					currentTab,
					ctrl,
					(LogicalDrive)this, reqObject, reqTab, rights ) );
		} else
		if ( "allLdsSync".equals( tabName ) ) {
			out.append(
				LdAction.drawScheduleAllSync(
					userBean,
					currentTab,
					ctrl, reqObject, reqTab, rights ) );
		} else
		if ( "ecInformation".equals( tabName ) ) {
			out.append(
				EcView.drawInformation(
					userBean,
					currentTab,
					(Enclosure)this) );
		} else
		if ( "pdPatrol".equals( tabName ) ) {
			out.append(
				PdAction.drawPatrol(
					userBean,
					currentTab,
					ctrl,
					(PhysicalDrive)this, reqObject, reqTab, rights ) );
		} else
		if ( "pdIdentify".equals( tabName ) ) {
			out.append(
				PdAction.drawIdentify(
					userBean,
					currentTab,
					ctrl,
					(PhysicalDrive)this, reqObject, reqTab, rights ) );
		} else
		if ( "pdBSL".equals( tabName ) ) {
			out.append(
				PdAction.drawBSL(
					userBean,
					currentTab,
					ctrl,
					(PhysicalDrive)this, reqObject, reqTab, rights ) );
		} else {
			// A tab name without a helper renders a placeholder instead of content.
			out.append( "??????" );
		}

		out.append( "</table>" );
		out.append( "</td>" );
		out.append( "</tr>" );

		out.append( "<script type='text/javascript'>" );
		// The script receives the total tab count and the requested index.
		out.append(
			"plib_initTab(" + totalTabNum + "," +
			reqTab + ");" );
		out.append(
			"setTimeout( \"treeClickOnTreeId('" +
			escapeJs( escapeJs( reqObject ) ) + "')\", 200 );" );
		out.append( "</script>" );

		out.append( "</table>" );
		out.append( "</body>" );
		out.append( "</html>" );
		return out;
	}

	/**
	 * Renders the tab strip and chooses the current tab; tabs hidden by rights take no index,
	 * disabled tabs still do, and the tab whose index equals reqTab becomes tmpCurrentTab.
	 */
	public StringBuffer drawTagSet(
		UserBean userBean,
		String reqObject, int reqTab, String rights ) throws
		IOException, SQLException {
		StringBuffer out = new StringBuffer();

		// rights is four '_'-separated flags (creation, deletion, maintenance, event
		// notification); fewer parts throw ArrayIndexOutOfBoundsException, and "0" withholds that
		// right.
		String[] rightArray = PMString.split( rights, '_' );
		String creation = rightArray[0];
		String deletion = rightArray[1];
		String maintenance = rightArray[2];
		String eventNotification = rightArray[3];		

		out.append( "<tr>" );
		out.append( "<td>" );
		out.append(
			"<table width=100% cellpadding=0 cellspacing=0 border=0>" );
		out.append( "<tr>" );

		// objectTag must already be set by buildUISchema.
		Element tabSet = objectTag.getChild( "tabSet" );
		List allTab = tabSet.getChildren( "tab" );
		// Counts every tab element, including those skipped below for missing rights.
		totalTabNum = allTab.size();
		// cnt counts only tabs that pass the rights check, so with tabs A, B hidden and C, tab C
		// has index 1 and is requested as tab=1.
		for ( int i = 0, cnt = 0; i < allTab.size(); i++ ) {
			Element tab = (Element)allTab.get( i );
			String displayName = userBean.getMessage(getNodeAttributeValue( tab, "displayName") );
			String information = userBean.getMessage(getNodeAttributeValue( tab, "information") );
			String right = getNodeAttributeValue( tab, "right" );
			String secondOfRefresh = getNodeAttributeValue( tab, "refresh" );
			String validated = getNodeAttributeValue( tab, "validated" );

			// A tab whose right attribute is missing or unknown is always shown.
			if ( "creation".equals( right ) ) {
				if ( "0".equals(creation) ) {
					continue;
				}
			} else
			if ( "deletion".equals( right ) ) {
				if ( "0".equals(deletion) ) {
					continue;
				}
			} else
			if ( "maintenance".equals( right ) ) {
				if ( "0".equals(maintenance) ) {
					continue;
				}
			} else
			if ( "creation,deletion,maintenance".equals( right ) ) { 
				// Tabs needing all three rights are shown to the user id admin regardless of
				// flags, and to others only when none of the three flags is "0".
				if ( !"admin".equals(userBean.getUserID())
					&&
					("0".equals(creation) || 
					"0".equals(deletion) || 
					"0".equals(maintenance)) ) {
					continue;
				}
			} else
			if ( "eventNotification".equals( right ) ) {
				if ( "0".equals(eventNotification) ) {
					continue;
				}
			} else {
			}

			// The selected class applies to the tab whose visible index equals reqTab.
			String selectedTagClass = "tablo";
			if ( cnt == reqTab ) {
				selectedTagClass = "tabhi";
				tmpCurrentTab = tab;
				
				// The refresh attribute is in seconds; the page reloads itself at that interval
				// while this tab is selected.
				if ( secondOfRefresh != null ) {
					out.append( "<script type='text/javascript'>" );
					out.append(
						"setInterval( 'location.reload()', " + secondOfRefresh + 
						" * 1000 );" );
					out.append( "</script>" );
				}
			}

			out.append( "<td><img id=t" + cnt + "l src='images/tabl1.gif'></td>" );

			// A tab without a validated expression counts as enabled; disabled tabs render greyed
			// out with no link.
			if ( isTrue( validated ) ) {
				out.append( "<td width=1 class=" + selectedTagClass + ">" );
				out.append(
					"<table cellpadding=0 cellspacing=0 border=0 id=t" + cnt +
					"Tb height=25>" );
				out.append( "<tr class=textTab>" );
				out.append(
					"<td id=t" + cnt + "1 nowrap title='" +
					information + "' style='cursor:pointer'>" );
				out.append(
					"<a id=t" + cnt + "a href=objMod.jsp?object=" +
					encodeUrl( reqObject ) + "&tab=" + cnt + ">&nbsp;&nbsp;" +
					displayName + "&nbsp;&nbsp;</a>" );
				out.append( "</td>" );
			} else {
				// Requesting a disabled tab sends the browser back to tab 0 of the same object.
				if ( cnt == reqTab ) {
					out.append( "<script type='text/javascript'>" );
					out.append(
						"location.href='objMod.jsp?object=" + encodeUrl( reqObject ) + "&tab=0';" );
					out.append( "</script>" );
				}

				out.append( "<td width=1 class=tablo-disable>" );
				out.append(
					"<table cellpadding=0 cellspacing=0 border=0 id=t" + cnt +
					"Tb height=25>" );
				out.append( "<tr class=textTab-disable>" );
				out.append(
					"<td nowrap title='" + information + "' style='cursor:default'>" );
				out.append( "&nbsp;&nbsp;" + displayName + "&nbsp;&nbsp;" );
				out.append( "</td>" );
			}
			out.append( "</tr>" );
			out.append( "</table>" );
			out.append( "</td>" );
			// The index advances here, after the right-hand image, so every id of one tab shares
			// the same number.
			out.append( "<td><img id=t" + cnt++ + "r src='images/tabr1.gif'></td>" );
		}
		out.append(
			"<td width=95% align=right class=tabnone>&nbsp;</td>" );
		out.append( "</tr>" );
		out.append( "</table>" );
		out.append( "</td>" );
		out.append( "</tr>" );
		return out;
	}

	/**
	 * Each classification gets a foldable header, its own form when it has an actionSet, its
	 * attribute table and its buttons.
	 */
	public StringBuffer drawClassificationSet(
		UserBean userBean,
		Element currentTab,
		String reqObject, int reqTab, String rights ) throws
		IOException, SQLException {
		StringBuffer out = new StringBuffer();

		Element classificationSet = currentTab.getChild( "classificationSet" );
		List allClassification = classificationSet.getChildren( "classification" );
		for ( int i = 0; i < allClassification.size(); i++ ) {
			Element classification = (Element)allClassification.get( i );
			String classDisplayName = userBean.getMessage(getNodeAttributeValue( classification, "displayName") );
			String opened = getNodeAttributeValue( classification, "opened" );
			// The folder id "tc" plus the position counts every classification, and links the
			// header image, the table id and the fold script.
			String folderID = "tc" + i;

			out.append( "<tr width=100% >" );
			out.append( "<td bgcolor=#ADBEDA>" );
			out.append(
				"<table width=100% cellpadding=0 cellspacing=1 border=0>" );
			out.append( "<tr width=100% >" );
			out.append( "<td bgcolor=#ADBEDA>" );
			out.append(
				"<table width=100% cellpadding=1 cellspacing=1 border=0>" );
			out.append(
				"<tr width=100% class=text3 bgcolor=#ADBEDA>" );
			out.append( "<td>" );
			out.append( "&nbsp;<img src='images/ball-dn.gif' align=absmiddle style='cursor:pointer' onclick=foldTable('" + folderID + "') name=" + folderID + "i>&nbsp;&nbsp;" + userBean.getMessage(classDisplayName) );
			out.append( "</td>" );
			out.append( "</tr>" );
			out.append( "</table>" );
			out.append( "</td>" );
			out.append( "</tr>" );

			// The form opens only when the classification has an actionSet, so its buttons submit
			// just its own fields.
			out.append(
				drawFormStart( classification, reqObject, reqTab ) );
			out.append(
				drawAttributeSet( userBean, classification, reqObject, folderID ) );
			out.append( drawTagAction( userBean, classification, rights ) );
			out.append( drawFormEnd( classification ) );

			// opened="no" folds the section right after it is rendered.
			if ( "no".equals( opened ) ) {
				out.append( "<script type='text/javascript'>" );
				out.append( "foldTable( '" + folderID + "' );" );
				out.append( "</script>" );
			}

			out.append( "</table>" );
			out.append( "</td>" );
			out.append( "</tr>" );
		}
		return out;
	}

	/**
	 * Renders one attributeSet: first loads this object's attributes into the cache, then draws by
	 * mode, info, show, list, hidden, schedule, showText or showImage. Script for the default
	 * button is collected in outJavaScript and emitted at the end.
	 */
	public StringBuffer drawAttributeSet(
		UserBean userBean,
		Element classification,
		String reqObject, String folderID ) throws
		IOException, SQLException {
		StringBuffer out = new StringBuffer();
		StringBuffer outJavaScript = new StringBuffer();

		out.append( "<tr width=100% >" );
		out.append( "<td bgcolor=#ADBEDA>" );
		out.append( "<table width=100% cellpadding=2 cellspacing=1 border=0 id=" +
			folderID + ">" );

		Element attributeSet = classification.getChild( "attributeSet" );
		String attrSetMode = getNodeAttributeValue( attributeSet, "mode" );

		// A datasource reads "source/type", for example "raidObject/physicalDriveSet"; the first
		// part picks the source and the second the set to list.
		Attribute attrSetDatasource = attributeSet.getAttribute( "datasource" );
		String ds = null;
		String dsType = null;
		if ( attrSetDatasource != null ) {
			String sAttrSetDatasource = attrSetDatasource.getValue();
			ds = PMString.at( sAttrSetDatasource, '/', 0 );
			dsType = PMString.at( sAttrSetDatasource, '/', 1 );
		}

		// The return code is ignored; on failure the cache keeps older values and missing ones
		// render as null.
		getAttribute( attributeSet );

		// info rows pair a translated label with a value; rows whose validated expression is false
		// are left out.
		if ( "info".equals( attrSetMode ) ) {
			List allAttribute = attributeSet.getChildren( "attribute" );
			for ( int i = 0; i < allAttribute.size(); i++ ) {
				Element attribute = (Element)allAttribute.get( i );
				String attrName = getNodeAttributeValue( attribute, "name" );
				String attrDisplayName = userBean.getMessage(getNodeAttributeValue( attribute, "displayName") );
				String attrValidated = getNodeAttributeValue( attribute, "validated" );
				if ( !isTrue( attrValidated ) ) {
					continue;
				}

				out.append( "<tr width=100% >" );
				out.append( "<td width=30% bgcolor=#D8E0EF class=text4>" +
					attrDisplayName + "</td>" );
				out.append( "<td bgcolor=#FFFFFF class=text5>" );
				if ( attrSetDatasource == null ) {
					out.append(
						drawChildrenOfAttribute( userBean, attribute, attrName, getAttribute( attrName ), outJavaScript ) );
				} else {
					out.append( "..." );
				}
				out.append( "</td>" );
				out.append( "</tr>" );
			}
		} else
		if ( "show".equals( attrSetMode ) ) {
			// show mode draws values without labels, with the same validated filter.
			List allAttribute = attributeSet.getChildren( "attribute" );
			for ( int i = 0; i < allAttribute.size(); i++ ) {
				Element attribute = (Element)allAttribute.get( i );
				String attrName = getNodeAttributeValue( attribute, "name" );
				String attrValidated = getNodeAttributeValue( attribute, "validated" );
				if ( !isTrue( attrValidated ) ) {
					continue;
				}

				out.append( "<tr width=100% >" );
				out.append( "<td bgcolor=#FFFFFF class=text5>" );
				if ( attrSetDatasource == null ) {
					out.append(
						drawChildrenOfAttribute( userBean, attribute, attrName, getAttribute( attrName ), outJavaScript ) );
				} else {
					out.append( "..." );
				}
				out.append( "</td>" );
				out.append( "</tr>" );
			}
		} else
		if ( "list".equals( attrSetMode ) ) {
			// The header row is kept aside and emitted only when there are rows, so an empty set
			// shows just the message line.
			StringBuffer tmpOut = new StringBuffer();
			tmpOut.append( "<tr bgcolor=#D8E0EF class=text4b>" );
			List allAttribute = attributeSet.getChildren( "attribute" );
			for ( int i = 0; i < allAttribute.size(); i++ ) {
				Element attribute = (Element)allAttribute.get( i );
				String displayName = userBean.getMessage(getNodeAttributeValue( attribute, "displayName") );
				String attrValidated = getNodeAttributeValue( attribute, "validated" );
				if ( !isTrue( attrValidated ) ) {
					continue;
				}
				tmpOut.append( "<td>" + displayName + "</td>" );
			}
			tmpOut.append( "</tr>" );

			// Lists without a datasource render a placeholder per attribute.
			if ( attrSetDatasource == null ) {
				for ( int i = 0; i < allAttribute.size(); i++ ) {
					out.append( "..." );
				}
			} else {
				// The part of reqObject returned by PMString.right on '_' is URL-encoded and
				// placed between the type prefix and the child id in every link and checkbox
				// value.
				String cnt = encodeUrl( PMString.right( reqObject, '_' ) );
				if ( "database".equals( ds ) ) {
					out.append( "..." );
				} else
				if ( "raidObject".equals( ds ) ) {
					if ( "ExtentSet".equals( dsType ) ) {
						out.append( "..." );
					} else
					if ( "physicalDriveSet".equals( dsType ) ) {
						// These casts require this object to be the set named by the datasource
						// type.
						PhysicalDriveSet pdSet = (PhysicalDriveSet)this;
						Hashtable allPd = pdSet.getAllPhysicalDrive();
						Enumeration pdKeys = allPd.keys();
						List pdKeysList = Collections.list( pdKeys );
						
						if ( pdKeysList.size() == 0 ) {
							out.append(
								"<tr bgcolor=#FFFFFF class=text5><td>" +
								userBean.getMessage( "No available Physical Drive." ) +
								"</td></tr>" );
						} else {
							out.append( tmpOut );
							// Keys sort as strings, so "10" comes before "9"; zero-padded ids keep
							// numeric order.
							Collections.sort( pdKeysList );
							for ( int i = 0; i < pdKeysList.size(); i++ ) {
								String pdKey = (String)pdKeysList.get( i );
								PhysicalDrive pd = (PhysicalDrive)allPd.get( pdKey );
								// Each child loads its own attributes using the same attributeSet;
								// rows alternate white and blue by i % 2.
								pd.getAttribute( attributeSet );
								out.append(
									"<tr bgcolor=" +
									( i % 2 == 0 ? "#FFFFFF" : "#D8E0EF" ) + " class=text5>" );
								for ( int j = 0; j < allAttribute.size(); j++ ) {
									Element attribute = (Element)allAttribute.get( j );
									String attrName = getNodeAttributeValue( attribute, "name" );
									out.append( "<td>" );
									if ( j == 0 ) {
										// The first column links to the child's own page.
										out.append( "<a href='objMod.jsp?object=pd_" + cnt + "_" + pd.getPdID() + "'>" );
										out.append( drawChildrenOfAttribute( userBean, attribute, attrName, pd.getAttributeOrg( attrName ), outJavaScript ) );
										out.append( "</a>" );
									} else {
										out.append( drawChildrenOfAttribute( userBean, attribute, attrName, pd.getAttributeOrg( attrName ), outJavaScript ) );
									}
									out.append( "</td>" );
								}
								out.append( "</tr>" );
							}
						}
					} else
					if ( "otherDriveSet".equals( dsType ) ) {
						OtherDriveSet odSet = (OtherDriveSet)this;
						Hashtable allOd = odSet.getAllOtherDrive();
						Enumeration odKeys = allOd.keys();
						List odKeysList = Collections.list( odKeys );
						
						if ( odKeysList.size() == 0 ) {
							out.append(
								"<tr bgcolor=#FFFFFF class=text5><td>" +
								userBean.getMessage( "No Available Other Drive." ) +
								"</td></tr>" );
						} else {
							out.append( tmpOut );
							Collections.sort( odKeysList );
							for ( int i = 0; i < odKeysList.size(); i++ ) {
								String odKey = (String)odKeysList.get( i );
								OtherDrive od = (OtherDrive)allOd.get( odKey );
								od.getAttribute( attributeSet );
								out.append(
									"<tr bgcolor=" +
									( i % 2 == 0 ? "#FFFFFF" : "#D8E0EF" ) + " class=text5>" );
								for ( int j = 0; j < allAttribute.size(); j++ ) {
									Element attribute = (Element)allAttribute.get( j );
									String attrName = getNodeAttributeValue( attribute, "name" );
									out.append( "<td>" );
									if ( j == 0 ) {
										out.append( "<a href='objMod.jsp?object=od_" + cnt + "_" + od.getOdID() + "'>" );
										out.append( drawChildrenOfAttribute( userBean, attribute, attrName, od.getAttributeOrg( attrName ), outJavaScript ) );
										out.append( "</a>" );
									} else {
										out.append( drawChildrenOfAttribute( userBean, attribute, attrName, od.getAttributeOrg( attrName ), outJavaScript ) );
									}
									out.append( "</td>" );
								}
								out.append( "</tr>" );
							}
						}
					} else
					if ( "spareDriveSet".equals( dsType ) ) {
						SpareDriveSet sdSet = (SpareDriveSet)this;
						Hashtable allSd = sdSet.getAllExtent();
						Enumeration sdKeys = allSd.keys();
						List sdKeysList = Collections.list( sdKeys );

						if ( sdKeysList.size() == 0 ) {
							out.append(
								"<tr bgcolor=#FFFFFF class=text5><td>" +
								userBean.getMessage("There is no Spare Drive available." ) +
								"</td></tr>" );
						} else {
							out.append( tmpOut );
							Collections.sort( sdKeysList );
							for ( int i = 0; i < sdKeysList.size(); i++ ) {
								String sdKey = (String)sdKeysList.get( i );
								Extend ext = (Extend)allSd.get( sdKey );
								ext.getAttribute( attributeSet );
								out.append(
									"<tr bgcolor=" +
									( i % 2 == 0 ? "#FFFFFF" : "#D8E0EF" ) + " class=text5>" );

								for ( int j = 0; j < allAttribute.size(); j++ ) {
									Element attribute = (Element)allAttribute.get( j );
									String attrName = getNodeAttributeValue( attribute, "name" );
									out.append( "<td>" );
									// A chkbx attribute with displayType checkBox becomes a
									// checkbox named chkbx, the field read by action as the
									// selection.
									if ( "chkbx".equals( attrName ) ) {
										Element displayTypeTag = attribute.getChild( "displayType" );

										String dpTypeType = getNodeAttributeValue( displayTypeTag, "type" );
										if ( "checkBox".equals( dpTypeType) ) {
											out.append(
												"<input type=checkBox name=chkbx value=ext_" +
												ext.getPdID() + "*" + ext.getExtID() + ">" );
										}
									} else
									if ( j == 0 ) {
										out.append( "<a href='objMod.jsp?object=ext_" + cnt + "_" + ext.getPdID() + "_" + ext.getExtID() + "'>" );
										out.append( drawChildrenOfAttribute( userBean, attribute, attrName, ext.getAttributeOrg( attrName ), outJavaScript ) );
										out.append( "</a>" );
									} else {
										out.append( drawChildrenOfAttribute( userBean, attribute, attrName, ext.getAttributeOrg( attrName ), outJavaScript ) );
									}
									out.append( "</td>" );
								}
								out.append( "</tr>" );
							}
						}
					} else
					if ( "enclosureSet".equals( dsType ) ) {
						EnclosureSet ecSet = (EnclosureSet)this;
						Hashtable allEc = ecSet.getAllEnclosure();
						Enumeration ecKeys = allEc.keys();
						List ecKeysList = Collections.list( ecKeys );

						if ( ecKeysList.size() == 0 ) {
							out.append(
								"<tr bgcolor=#FFFFFF class=text5><td>" +
								userBean.getMessage( "There is no enclosure available." ) +
								"</td></tr>" );
						} else {
							out.append( tmpOut );
							Collections.sort( ecKeysList );
							for ( int i = 0; i < ecKeysList.size(); i++ ) {
								String ecKey = (String)ecKeysList.get( i );
								Enclosure ec = (Enclosure)allEc.get( ecKey );
								// Enclosure cells read through getAttribute, cache only, so only
								// values loaded by this batch call appear.
								ec.getAttribute( attributeSet );
								out.append(
									"<tr bgcolor=" +
									( i % 2 == 0 ? "#FFFFFF" : "#D8E0EF" ) + " class=text5>" );

								for ( int j = 0; j < allAttribute.size(); j++ ) {
									Element attribute = (Element)allAttribute.get( j );
									String attrName = getNodeAttributeValue( attribute, "name" );
									out.append( "<td>" );
									if ( j == 0 ) {
										out.append( "<a href='objMod.jsp?object=ec_" + cnt + "_" + ec.getEcID() + "'>" );
										out.append( drawChildrenOfAttribute( userBean, attribute, attrName, ec.getAttribute( attrName ), outJavaScript ) );
										out.append( "</a>" );
									} else {
										out.append( drawChildrenOfAttribute( userBean, attribute, attrName, ec.getAttribute( attrName ), outJavaScript ) );
									}
									out.append( "</td>" );
								}
								out.append( "</tr>" );
							}
						}
					} else
					if ( "ArraySet".equals( dsType ) ) {
						ArraySet daSet = (ArraySet)this;
						Hashtable allLd = daSet.getAllLogicalDrive();
						Enumeration ldKeys = allLd.keys();
						List ldKeysList = Collections.list( ldKeys );

						if ( ldKeysList.size() == 0 ) {
							out.append(
								"<tr bgcolor=#FFFFFF class=text5><td>" +
								userBean.getMessage( "No Logical Drive available." ) +
								"</td></tr>" );
						} else {
							out.append( tmpOut );
							Collections.sort( ldKeysList );
							for ( int i = 0; i < ldKeysList.size(); i++ ) {
								String ldKey = (String)ldKeysList.get( i );
								LogicalDrive ld = (LogicalDrive)allLd.get( ldKey );
								ld.getAttribute( attributeSet );
								out.append(
									"<tr bgcolor=" +
									( i % 2 == 0 ? "#FFFFFF" : "#D8E0EF" ) + " class=text5>" );

								for ( int j = 0; j < allAttribute.size(); j++ ) {
									Element attribute = (Element)allAttribute.get( j );
									String attrName = getNodeAttributeValue( attribute, "name" );
									out.append( "<td>" );
									if ( "chkbx".equals( attrName ) ) {
										Element displayTypeTag = attribute.getChild( "displayType" );

										String dpTypeType = getNodeAttributeValue( displayTypeTag, "type" );
										if ( "checkBox".equals( dpTypeType ) ) {
											out.append(
												"<input type=checkBox name=chkbx value=ld_" +
												cnt + "_" + ld.getLdID() + ">" );
										}
									} else
									if ( j == 0 ) {
										out.append( "<a href='objMod.jsp?object=ld_" + cnt + "_" + ld.getLdID() + "'>" );
										out.append( drawChildrenOfAttribute( userBean, attribute, attrName, ld.getAttributeOrg( attrName ), outJavaScript ) );
										out.append( "</a>" );
									} else {
										out.append( drawChildrenOfAttribute( userBean, attribute, attrName, ld.getAttributeOrg( attrName ), outJavaScript ) );
									}
									out.append( "</td>" );
								}
								out.append( "</tr>" );
							}
						}
					} else
					if ( "aaa".equals( dsType ) ) {
					}
				}
			}
		} else
		if ( "hidden".equals( attrSetMode ) ) {
			// Each attribute becomes a hidden field holding its cached value; an uncached value is
			// written as the text null.
			List allAttr = attributeSet.getChildren( "attribute" );
			for ( int i = 0; i < allAttr.size(); i++ ) {
				Element attr = (Element)allAttr.get( i );
				String attrName = getNodeAttributeValue( attr, "name" );
				String attrValue = getAttribute( attrName );
				out.append(
					"<input type=hidden name=" + attrName + " value='" +
					attrValue + "'>" );
			}
		} else
		if ( "schedule".equals( attrSetMode ) ) {
			// Schedule attributes are drawn with an empty value, so each control shows the
			// schema's defaultValue.
			out.append( "<tr width=100% >" );
			out.append( "<td bgcolor=#D8E0EF class=text4><pre>" );

			List allAttribute = attributeSet.getChildren( "attribute" );
			for ( int i = 0; i < allAttribute.size(); i++ ) {
				Element attribute = (Element)allAttribute.get( i );
				String attrName = getNodeAttributeValue( attribute, "name" );
				out.append(
					drawChildrenOfAttribute( userBean, attribute, attrName, "", outJavaScript ) );
			}

			out.append( "</pre></td></tr>" );
		} else
		if ( "showText".equals( attrSetMode ) ) {
			out.append( "<tr width=100% >" );
			out.append( "<td bgcolor=#D8E0EF class=text4><pre class=text4>" );

			// The text comes from the child element named discription, translated through
			// userBean.
			String description = userBean.getMessage(getNodeChildrenValue(attributeSet, "discription"));
			out.append( description );

			out.append( "</pre></td></tr>" );
		} else
		if ( "showImage".equals( attrSetMode ) ) {
			// Without a map the image is shown alone; with one, each area gets its information
			// text as a tooltip.
			Element img = attributeSet.getChild( "image" );
			String imgSrc = getNodeAttributeValue( img, "src" );
			Element map = attributeSet.getChild( "map" );

			out.append( "<tr width=100% >" );
			out.append( "<td>" );
			out.append( "<table width='100%'>" );

			if ( map == null ) {
				out.append( "<tr>" );
				out.append( "<td bgcolor=#FFFFFF align=center>" );
				out.append( "<img src='images/" + imgSrc + "'>" );
				out.append( "</td></tr>" );
			} else {
				String mapName = map.getAttributeValue( "name" );
				List allAreas = map.getChildren( "area" );

				out.append( "<tr>" );
				out.append( "<td bgcolor=#FFFFFF align=center colspan='2'>" );

				out.append( "<map name='" + mapName + "'>" );
				for ( int i = 0; i < allAreas.size(); i++ ) {
					Element area = (Element)allAreas.get( i );

					String shape = area.getAttributeValue( "shape" );
					String coords = area.getAttributeValue( "coords" );
					String information = area.getAttributeValue( "information" );
					out.append( "<area shape='" + shape + "' coords='" + coords + "' title='" + information );
					out.append( "' style='cursor: pointer;'>" );
				}
				out.append( "</map>" );
				out.append( "<img src='images/" + imgSrc + "' usemap='#" +
					mapName + "' border='0'/>" );
				out.append( "</td></tr>" );
			}

			out.append( "</table>" );
			out.append( "</td></tr>" );
		}

		out.append( "</table>" );
		out.append( "</td>" );
		out.append( "</tr>" );

		// The function is emitted only when a control added script, and the default buttons from
		// drawTagAction call it.
		if ( outJavaScript.length() > 0 ) {
			out.append( "<script type='text/javascript'>" );
			out.append( "function setDefaultValue() {" );
			out.append( outJavaScript );
			out.append( "}" );
			out.append( "</script>" );
		}

		return out;
	}

	/**
	 * Draws one attribute's children in document order: description text is translated, and
	 * displayType produces the control or formatted value, adding reset script to outJavaScript
	 * for text, select and radio types.
	 */
	public StringBuffer drawChildrenOfAttribute( 
		UserBean userBean,
		Element attribute,
		String attrName,
		String attrValue,
		StringBuffer outJavaScript ) throws IOException {
		StringBuffer out = new StringBuffer();

		List allChildrenOfAttribute = attribute.getChildren();
		for ( int i = 0; i < allChildrenOfAttribute.size(); i++ ) {
			Element childrenOfAttribute = (Element)allChildrenOfAttribute.get( i );
			String tagName = childrenOfAttribute.getName();

			if ( "description".equals( tagName ) ) {
				String description = userBean.getMessage(childrenOfAttribute.getValue());
				out.append( userBean.getMessage( description ) );
			} else
			if ( "displayType".equals( tagName ) ) {
				String type = getNodeAttributeValue( childrenOfAttribute, "type" );
				String mode = getNodeAttributeValue( childrenOfAttribute, "mode" );
				String varType = getNodeAttributeValue( childrenOfAttribute, "varType" );
				
				String preprocess = getNodeAttributeValue( childrenOfAttribute, "preprocess" );
				
				// A defaultValue replaces a null or empty value; without one, the current value
				// becomes the default, so the reset button restores what was loaded.
				String defaultValue = getNodeAttributeValue( childrenOfAttribute, "defaultValue" );
				if ( defaultValue != null ) {
					if ( attrValue == null ) {
						attrValue = defaultValue;
					} else
					if ( attrValue.length() == 0 ) {
						attrValue = defaultValue;
					}
				} else {
					defaultValue = attrValue;
				}

				// preprocess holds operator and operand pairs separated by spaces and must have an
				// even count; only "/" changes the value, for example 3145728 with "/ 1024 / 1024"
				// gives 3.0.
				if ( "0.00u8".equals( varType ) ) {
					double dAttrValue = 0;
					try { 	
						dAttrValue = Double.parseDouble( attrValue );
					} catch( Exception e ) {
						System.out.println( e.toString() + " -- dAttrValue: " + attrValue );
					}

					// An unparsable value was logged and stays 0, so it still goes through the
					// divisions.
					String[] tokens = PMString.split( preprocess, ' ' );
					int j = 0;
					while ( j < tokens.length ) {
						String opration = tokens[j++];
						String opValue = tokens[j++];
						int iOpValue = Integer.parseInt( opValue );

						if ( "/".equals( opration ) ) {
							dAttrValue /= iOpValue;
						}
					}

					// truncate to 2 decimal places
					long lTmp = (long)(dAttrValue * 100);
					// Truncation, not rounding: 1.239 becomes 123.9, then 123, then 1.23, shown as
					// "1.23".
					dAttrValue = lTmp / 100.0;
					DecimalFormat numFrm = new DecimalFormat( "0.00" );
					attrValue = numFrm.format( dAttrValue );
				}

				// display writes the value as is, which also carries the formatted number from
				// above.
				if ( "display".equals( type ) ) {
					out.append( attrValue );
				} else
				if ( "text".equals( type ) ) {
					String disTypeWidth = getNodeAttributeValue( childrenOfAttribute, "width" );

					// A width of "0" or none uses the editField style; otherwise the width sets
					// both maxlength and size.
					if ( "0".equals( disTypeWidth ) || disTypeWidth == null ) {
						out.append(
							"<input class=editField" );
					} else {
						out.append(
							"<input maxlength=" + disTypeWidth + " size=" + disTypeWidth );
					}
					out.append(
						" type=text name='" + attrName + "' value='" +
						attrValue + "'>" );
						
						
					// The reset script sets the field back to defaultValue.
					outJavaScript.append(
						"var _" + attrName + " = document.getElementsByName( '" + attrName + "' )[0];" );
					outJavaScript.append(
						"_" + attrName + ".value = '" + defaultValue + "';" );
				} else
				if ( "checkBox".equals( type ) ) {
					// Without a mode, any value except "0" renders checked.
					if ( mode == null ) {
						if ( FALSE.equals( attrValue ) ) {
							attrValue = "";
						} else {
							attrValue = "checked";
						}
						
						// The hidden field with the same name sends "off" so the parameter exists
						// even when the box is unchecked.
						out.append(
							"<input type=checkBox name=" + attrName + " " + attrValue +
							"><input type=hidden name=" + attrName + " value=off>" );
					} else
					if ( "choice".equals( mode ) ) {
						out.append(
							"<input type=checkBox name=" + attrName + " value='" +
							attrValue + "'>" );
					} else {
						out.append( "???" );
					}
				} else
				if ( "select".equals( type ) ) {
					String disTypeWidth = getNodeAttributeValue( childrenOfAttribute, "width" );
					
					// range mode lists the fixed items first, then numbers from..to by increment
					// (default 1); from 1 to 10 by 3 gives 1, 4, 7, 10, with the parsed value
					// selected (0 if unparsable).
					if ( "range".equals( mode ) ) {

						int iValue = 0;
						try { iValue = Integer.parseInt( attrValue ); } catch( Exception e ) {}
						List allItem = childrenOfAttribute.getChildren( "item" );
						String from = getNodeChildrenValue( childrenOfAttribute, "from" );
						String to = getNodeChildrenValue( childrenOfAttribute, "to" );
						String increment = getNodeChildrenValue( childrenOfAttribute, "increment" );
						// from and to must be present and numeric, or parseInt throws.
						int iFrom = Integer.parseInt( from ); 
						int iTo = Integer.parseInt( to ); 
						int iInc = 1;

						if ( increment != null ) {
							iInc = Integer.parseInt( increment );
						}

						if ( "0".equals(disTypeWidth) || disTypeWidth == null ) {
							out.append(
								"<select class=editField name=" + attrName + ">" );
						} else {
							out.append( "<select size=" + disTypeWidth + " name=" +
								attrName + ">" );
						}

						if ( allItem != null ) {
							for ( int j = 0; j < allItem.size(); j++ ) {
								Element item = (Element)allItem.get( j );
								String itemDisplayName = getNodeAttributeValue( item, "displayName" );
								String itemValue = getNodeAttributeValue( item, "value" );

								out.append(
									"<option value=" + itemValue + 
									( itemValue.equals( attrValue ) ? " selected" : "" ) +
									">" + itemDisplayName + "</option>" );
							}
						}

						// A non-positive increment would never reach iTo, so the schema must give
						// a positive one.
						for ( int j = iFrom; j <= iTo; j += iInc ) {
							out.append(
								"<option value=" + j + ( j == iValue ? " selected" : "" ) +
								">" + j + "</option>" );
						}

						out.append( "</select>" );
					} else
					if ( "list".equals( mode ) ) {

						// list mode mixes fixed items and datasource items; a datasource expands
						// to every drive or logical drive of the controller, sorted by key.
						List allItem = childrenOfAttribute.getChildren( "item" );
						
						if ( "0".equals(disTypeWidth) || disTypeWidth == null ) {
							out.append(
								"<select class=editField name=" + attrName + ">" );
						} else {
							out.append( "<select size=" + disTypeWidth + " name=" +
								attrName + ">" );
						}
						for ( int j = 0; j < allItem.size(); j++ ) {
							Element item = (Element)allItem.get( j );
							String itemDisplayName = getNodeAttributeValue( item, "displayName" );
							String itemValue = getNodeAttributeValue( item, "value" );
							String itemDatasource = getNodeAttributeValue( item, "datasource" );

							String ds = null;
							String dsType = null;
							if ( itemDatasource != null ) {
								ds = PMString.at( itemDatasource, '/', 0 );
								dsType = PMString.at( itemDatasource, '/', 1 );
								// Any datasource other than raidObject ends the whole control at
								// this point and returns what was drawn so far.
								if ( !"raidObject".equals( ds ) ) {
									out.append( "....." );
									return out;
								}
								if ( "physicalDriveSet".equals( dsType ) ) {
									// A Subsystem is refused because these lists go through ctrl.
									if ( this instanceof Subsystem ) {
										out.append( "error error!!" );
										return out;
									}
									PhysicalDriveSet pdSet = ctrl.getPhysicalDriveSet();
									Hashtable allPd = pdSet.getAllPhysicalDrive();
									Enumeration pdKeys = allPd.keys();
									List pdKeysList = Collections.list( pdKeys );
									// Options show id and capacity in GB for drives, id and device
									// id for logical drives.
									Collections.sort( pdKeysList );
									for ( int k = 0; k < pdKeysList.size(); k++ ) {
										String pdKey = (String)pdKeysList.get( k );
										PhysicalDrive pd = (PhysicalDrive)allPd.get( pdKey );
										String pdID = pd.getPdID();
										String capacity = pd.getCapacity( "GB" );
										out.append( "<option value=" + pdID + ">" + pdID + ":" + capacity + "</option>" );
									}
								} else
								if ( "ArraySet".equals( dsType ) ) {
									if ( this instanceof Subsystem ) {
										out.append( "error error!!" );
										return out;
									}									
									ArraySet daSet = ctrl.getArraySet();
									Hashtable allLd = daSet.getAllLogicalDrive();
									Enumeration ldKeys = allLd.keys();
									List ldKeysList = Collections.list( ldKeys );
									Collections.sort( ldKeysList );
									for ( int k = 0; k < ldKeysList.size(); k++ ) {
										String ldKey = (String)ldKeysList.get( k );
										LogicalDrive ld = (LogicalDrive)allLd.get( ldKey );
										String ldID = ld.getLdID();
										String devID = ld.getDeviceID();
										out.append( "<option value=" + ldID + ">" + ldID + ":" + devID + "</option>" );
									}
								}
							} else {
								out.append(
									"<option value=" + itemValue + 
									( itemValue.equals( attrValue ) ? " selected" : "" ) +
									">" + itemDisplayName + "</option>" );
							}
						}

						out.append( "</select>" );
					} else
					if ( "multiple".equals( mode ) ) {

						// multiple mode takes its single item's datasource; only
						// raidObject/physicalDriveSet produces options.
						Element item = childrenOfAttribute.getChild( "item" );
						Attribute itemDatasource = item.getAttribute( "datasource" );

						String ds = null;
						String dsType = null;
						if ( itemDatasource != null ) {
							String sItemDatasource = itemDatasource.getValue();
							ds = PMString.at( sItemDatasource, '/', 0 );
							dsType = PMString.at( sItemDatasource, '/', 1 );						
							
							// The width goes straight into size, so an absent width prints
							// size=null.
							out.append( "<select size=" + disTypeWidth +
								" class=selectField multiple name=" + attrName + ">" );
								
							if ( "raidObject".equals( ds ) &&
								 "physicalDriveSet".equals( dsType ) ) {

								if ( this instanceof Subsystem ) {
									out.append( "error error!!" );
									return out;
								}
								PhysicalDriveSet pdSet = ctrl.getPhysicalDriveSet();
								Hashtable allPd = pdSet.getAllPhysicalDrive();
								Enumeration pdKeys = allPd.keys();
								List pdKeysList = Collections.list( pdKeys );
								Collections.sort( pdKeysList );
								for ( int j = 0; j < pdKeysList.size(); j++ ) {
									String pdKey = (String)pdKeysList.get( j );
									PhysicalDrive pd = (PhysicalDrive)allPd.get( pdKey );
									pd.getDeviceID();
									String pdID = pd.getPdID();
									String capacity = pd.getCapacity( "GB" );
									out.append( "<option value=" + pdID + ">" + pdID + ":" + capacity + "</option>" );
								}
							}
							
							out.append( "</select>" );
						} else {
							out.append( "....." );
						}
					}

					// The reset script selects the first option whose value equals defaultValue.
					outJavaScript.append(
						"var _" + attrName + " = document.getElementsByName( '" + attrName + "' )[0];" );
					outJavaScript.append( 
						"for ( var i = 0; i < _" + attrName + ".length; i++ ) {" );
					outJavaScript.append( 
						"	if ( _" + attrName + ".options[i].value == '" + defaultValue + "' ) {" );
					outJavaScript.append( 
						"		_" + attrName + ".options[i].selected = true;" );
					outJavaScript.append( 
						"		break;" );
					outJavaScript.append( 
						"	}" );
					outJavaScript.append( 
						"}" );
				} else
				if ( "radio".equals( type ) ) {
					// Options may declare a numeric from/to range; a value inside it is replaced
					// by that option's value, so later options compare against the mapped value:
					// 75 with an option "high" from 50 to 100 checks "high".
					List allOption = childrenOfAttribute.getChildren( "option" );
					for ( int j = 0; j < allOption.size(); j++ ) {
						Element option = (Element)allOption.get( j );
						String optDisplayName = getNodeAttributeValue( option, "displayName" );
						String optValue = getNodeAttributeValue( option, "value" );

						// If the value or either bound does not parse, the bounds stay -1 and no
						// mapping happens.
						int iAttrValue = -1;
						int iOptFrom = -1;
						int iOptTo = -1;
						try {
							iAttrValue = Integer.parseInt( attrValue );
							iOptFrom = Integer.parseInt( getNodeAttributeValue( option, "from" ) );
							iOptTo = Integer.parseInt( getNodeAttributeValue( option, "to" ) );
						} catch( Exception e ) {}

						// Both bounds must be set for the range to apply.
						if ( iOptFrom != -1 && iOptTo != -1 ) {
							if ( iOptFrom <= iAttrValue && iOptTo >= iAttrValue ) {
								attrValue = optValue;
							}
						}

						out.append(
							"<input type='radio' name='" + attrName + "' value=" + optValue +
							( optValue.equals( attrValue ) ? " checked" : "" ) + ">" +
							userBean.getMessage(optDisplayName ) );
					}
					
					outJavaScript.append(
						"var _" + attrName + " = document.getElementsByName( '" + attrName + "' );" );
					outJavaScript.append( 
						"for ( var i = 0; i < _" + attrName + ".length; i++ ) {" );
					outJavaScript.append(
						"	if ( _" + attrName + "[i].value == '" + defaultValue + "' ) {" );
					outJavaScript.append( 
						"		_" + attrName + "[i].checked = true;" );
					outJavaScript.append( 
						"		break;" );
					outJavaScript.append( 
						"	}" );
					outJavaScript.append( 
						"}" );
				} else
				if ( "option".equals( type ) ) {
					// option renders display text instead of a control: the option whose value
					// matches gives coloured text.
					List allOption = childrenOfAttribute.getChildren( "option" );
					
					boolean isFound = false;
					for ( int j = 0; j < allOption.size(); j++ ) {
						Element option = (Element)allOption.get( j );
						String optDisplayName = getNodeAttributeValue( option, "displayName" );
						String optValue = getNodeAttributeValue( option, "value" );
						String optColor = getNodeAttributeValue( option, "color"  );
						String optAddition = getNodeAttributeValue( option, "addition" );
						
						// Matching is exact string comparison, so "01" does not match "1".
						if ( !optValue.equals( attrValue ) ) {
							continue;
						}
						
						if ( optColor == null ) {
							optColor = "";
						}
						
						attrValue = "<font color='" + optColor + "'>" + optDisplayName;
						// An addition names another attribute read as a percentage, for example
						// "Rebuilding (45%)".
						if ( optAddition != null ) {
							attrValue += " (" + getAttributeOrg( optAddition ) + "%)";
						}
						attrValue += "</font>";

						isFound = true;
						break;
					}
					
					// With no match, the other element's display name replaces the value; without
					// that element the raw value is shown.
					if ( !isFound ) {
						Element tagOther = childrenOfAttribute.getChild( "other" );
						if ( tagOther != null ) {
							String otherDisplayName = getNodeAttributeValue( tagOther, "displayName" );
							attrValue = otherDisplayName; 
						}
					}
					
					out.append( attrValue );
				} else
				if ( "extID".equals( type ) ) {
					
					// extID draws an extent map per drive; the mode decides the source list and
					// requires this object to be the matching type, otherwise the cell stays
					// empty.
					String descNoDriver = null;
					
					List pdList = null;
						
					if ( "pdShow".equals( mode ) ) {
						if ( !( this instanceof PhysicalDrive ) ) {
							return out;
						}
						descNoDriver = "No Physical Drive available.";
						PhysicalDrive pd = (PhysicalDrive)this;
						pdList = PhysicalDrive.getAllExtInPd( pd );
					} else
					if ( "pdSetShow".equals( mode ) ) {
						if ( !( this instanceof PhysicalDriveSet ) ) {
							return out;
						}
						descNoDriver = "No Physical Drive available.";
						PhysicalDriveSet pdSet = (PhysicalDriveSet)this;
						Hashtable allPd = pdSet.getAllPhysicalDrive();
						pdList = PhysicalDrive.getAllExtInPdSet( allPd );
					} else
					if ( "ldExtentShow".equals( mode ) ) {
						if ( !( this instanceof LogicalDrive ) ) {
							return out;
						}
						descNoDriver = "No drive available.";
						LogicalDrive ld = (LogicalDrive)this;
						pdList = ld.getAllPdInLd();
					} else
					if ( "sdSetExtentShow".equals( mode ) ) {
						if ( !( this instanceof SpareDriveSet ) ) {
							return out;
						}
						descNoDriver = "No Spare Drive available.";
						SpareDriveSet sdSet = (SpareDriveSet)this;
						Hashtable allSdExt = sdSet.getAllExtent();
						pdList = PhysicalDrive.getAllExtInSdSet( allSdExt );
					} else
					if ( "ecExtentShow".equals( mode ) ) {
						if ( !( this instanceof Enclosure ) ) {
							return out;
						}
						descNoDriver = "No drive available.";
						Enclosure ec = (Enclosure)this;
						PhysicalDriveSet pdSet = ec.getPhysicalDriveSet();
						Hashtable allPd = pdSet.getAllPhysicalDrive();
						pdList = PhysicalDrive.getAllExtInPdSet( allPd );
					}

					// A mode that matches no branch leaves the list null and shows an error text.
					if ( pdList == null ) {
						out.append( "extent List error" );
						return out;
					}

					out.append( "<table width=100%><tr><td class=text5>" );
					if ( pdList.size() == 0 ) {
						out.append( userBean.getMessage(descNoDriver) );
					} else {
						// Each entry is a Hashtable with pdID, pdPortNo, capacity, capacityGB,
						// allExtSize and an extent list.
						for ( int pdIdx = 0; pdIdx < pdList.size(); pdIdx++ ) {
							Hashtable pdHt = (Hashtable)pdList.get( pdIdx );
							String pdID = (String)pdHt.get( "pdID" );
							String pdPortNo = (String)pdHt.get( "pdPortNo" );
							Long pdCapacity = (Long)pdHt.get( "capacity" );
							String pdCapacityGB = (String)pdHt.get( "capacityGB" );
							Integer allExtSize = (Integer)pdHt.get( "allExtSize" );
							List extList = (List)pdHt.get( "extent" );

							out.append( "<table border=0 style='border-color: blue' width=100%>" );
							out.append( "<tr><td colspan=" + allExtSize.toString() + " style='background-color: #ADBEDA; border-style: none'>" );
							out.append( "<img src=icons/disk.gif>" );
							out.append( "<font size=0 color=black>Drive on Port " + pdPortNo + " - " + pdCapacityGB + "</font></td></tr><tr>" );

							// A drive with no extents is shown as a single Offline cell.
							if ( extList.size() == 0 ) {
								out.append( "<td class='text5' valign='middle' width='100%' style='cursor: default; border-style: solid; border-width: thin; border-color: gray;'>" +
									"<div onmouseover='showTip( \"Offline\" )' onmouseout='hideTip()' style='width: 100%'>Offline<br>&nbsp;</div></td>" );
							} else {
								for ( int extIdx = 0; extIdx < extList.size(); extIdx++ ) {
									Hashtable extHt = (Hashtable)extList.get( extIdx );
									String extTitle = (String)extHt.get( "extTitle" );
									String extText = (String)extHt.get( "extText" );
									String extColor = (String)extHt.get( "extColor" );
									Long extCapacity = (Long)extHt.get( "capacity" );
									Long extUsedCapacity = (Long)extHt.get( "usedCapacity" );
									String extUnusedCapacityMB = (String)extHt.get( "unusedCapacityMB" );
									// Without a used capacity the extent shows as a plain cell in
									// its colour.
									if ( extUsedCapacity == null ) {
										// Cell width is the extent's integer share of the drive:
										// 250 of 1000 gives 25%.
										out.append( "<td class='text5' valign='middle' width='" + ( (extCapacity.longValue() * 100) / pdCapacity.longValue() ) + "%' style='cursor: default; border-style: solid; border-width: thin; border-color: " + extColor + "'>" +
											"<div nowrap onmouseover='showTip( \"" + extTitle + "\" )' onmouseout='hideTip()' style='width: 100%'>" + extText + "</div></td>" );
									} else
									if ( extCapacity.longValue() == extUsedCapacity.longValue() ) {
										out.append( "<td class='text5' valign='middle' width='" + ( (extCapacity.longValue() * 100) / pdCapacity.longValue() ) + "%' style='cursor: default; border-style: solid; border-width: thin; border-color: " + extColor + "'>" +
										"<div nowrap style='width: 100%; background-color: #FFFFD0;' onmouseover='showTip( \"" + extTitle + 
										 "\" )' onmouseout='hideTip()'>" + extText + "</div></td>" );
									} else {
										out.append( "<td class='text5' valign='middle' width='" + ( (extCapacity.longValue() * 100) / pdCapacity.longValue() ) + "%' style='cursor: default; border-style: solid; border-width: thin; border-color: " + extColor + "'>" +
										"<div nowrap style='width: " + ( (extUsedCapacity.longValue() * 100) / extCapacity.longValue() ) + "%; background-color: #FFFFD0; border-right-width: thin; border-right-color: lightgrey; border-right-style: solid;' onmouseover='showTip( \"" + extTitle +
										 "\" )' onmouseout='hideTip()'>" + extText + "</div></td>" );
									}

								}
							}
							out.append( "</tr></table>" );
						}
						out.append( "<table border='0'><tr>" );
						out.append( "<td width=15 height=15 style='background-color: black'>&nbsp;</td><td><font size=0>" +
									userBean.getMessage("Available") + 
									"</font>&nbsp;&nbsp;</td>" );
									
						out.append( "<td width=15 height=15 style='background-color: blue'>&nbsp;</td><td><font size=0>" +
									userBean.getMessage("Assigned") + 
									"</font>&nbsp;&nbsp;</td>" );
						// The extra legend entry appears only in the logical drive view, naming
						// that drive.
						if ( "ldExtentShow".equals( mode ) ) {
							LogicalDrive ld = (LogicalDrive)this;
							String ldName = ld.getDeviceID();
							out.append( "<td width=15 height=15 style='background-color: green'>&nbsp;</td><td><font size=0>" +
								userBean.getMessage("Assigned to") + " " + ldName + "</font>&nbsp;&nbsp;</td>" );
						}
						out.append( "<td width=15 height=15 style='background-color: orange'>&nbsp;</td><td><font size=0>" +
									userBean.getMessage("Spare") + 
									"</font>&nbsp;&nbsp;</td>" );
		
						out.append( "<td width=15 height=15 style='background-color: gray'>&nbsp;</td><td><font size=0>" +
							        userBean.getMessage("Invalid") +
							        "</font>&nbsp;&nbsp;</td>" );						
						out.append( "</tr></table>" );
					}
					out.append( "</td></tr></table>" );
				}
			}
		}
		return out;
	}

	/**
	 * Renders an actionSet's buttons when the user holds its right; submit buttons run a generated
	 * function that checks a selection, evaluates a guard script, asks up to two confirmations,
	 * then fills act and posts the form named like the actionSet.
	 */
	public StringBuffer drawTagAction(
		UserBean userBean, 
		Element elm, String rights ) throws IOException {
		StringBuffer out = new StringBuffer();

		// rights must have four '_'-separated parts, as in drawTagSet.
		String[] rightArray = PMString.split( rights, '_' );
		String creation = rightArray[0];
		String deletion = rightArray[1];
		String maintenance = rightArray[2];
		String eventNotification = rightArray[3];
		
		Element actionSet = elm.getChild( "actionSet" );

		// Without an actionSet nothing is drawn, and drawFormStart opens no form either.
		if ( actionSet != null ) {

			String right = getNodeAttributeValue( actionSet, "right" );
			if ( "creation".equals( right ) ) {
				if ( "0".equals(creation) ) {
					return out;
				}
			} else
			if ( "deletion".equals( right ) ) {
				if ( "0".equals(deletion) ) {
					return out;
				}
			} else
			if ( "maintenance".equals( right ) ) {
				if ( "0".equals(maintenance) ) {
					return out;
				}
			} else
			if ( "eventNotification".equals( right ) ) {
				if ( "0".equals(eventNotification) ) {
					return out;
				}
			} else {
			}

			out.append( "<tr align=center>" );
			out.append( "<td>" );
			
			String actSetName = getNodeAttributeValue( actionSet, "name" );
	
			// A script child is copied verbatim into the page ahead of the buttons.
			String scriptValue = getNodeChildrenValue( actionSet, "script" );
			if ( scriptValue != null ) {
				out.append( "<script type='text/javascript'>" );
				out.append( scriptValue );
				out.append( "</script>" );
			}
			
			// Each action name becomes the act value, which action splits on '_', so a name like
			// "x_schedule" stores a schedule.
			List allAction = actionSet.getChildren( "action" );
			for ( int i = 0; i < allAction.size(); i++ ) {
				Element action = (Element)allAction.get( i );
				String actName = getNodeAttributeValue( action, "name" );
				String actDisplayName = userBean.getMessage(getNodeAttributeValue( action, "displayName" ));
				String actType = getNodeAttributeValue( action, "type" );
				String actCheck = getNodeAttributeValue( action, "check" );
				String actScript = getNodeAttributeValue( action, "script" );
				String actConfirm = getNodeAttributeValue( action, "confirm" );
				String actConfirm2 = getNodeAttributeValue( action, "confirm2" );
				// submit buttons call smt_ followed by the action name, so action names must be
				// valid script identifiers and unique per page.
				if ( "submit".equals(actType) ) {
					out.append(
						"<input class=input-p type=button value='" +
						actDisplayName + "' onclick='smt_" + actName + "()'>" );

					out.append( "<script type='text/javascript'>" );
					out.append( "	function smt_" + actName + "() {" );

					// With check set, at least one chkbx box must be ticked, otherwise the check
					// text is shown as an alert and nothing is sent.
					if ( actCheck != null ) {
						out.append( "		form = document.forms[0];" );
						out.append( "		var anyCheckBoxesHasSelected = false;" );
						out.append( "		for (i = 1; i < form.elements.length; i++)" );
						out.append( "		{" );
						out.append( "			if (form.elements[i].name == 'chkbx')" );
						out.append( "			{" );
						out.append( "				if (form.elements[i].checked == true)" );
						out.append( "				{" );
						out.append( "					anyCheckBoxesHasSelected = true;" );
						out.append( "					break;" );
						out.append( "				}" );
						out.append( "			}" );
						out.append( "		}" );
						out.append( "		if ( !anyCheckBoxesHasSelected ) {" );
						out.append( "			alert( \"" + actCheck + "\" );" );
						out.append( "			return;" );
						out.append( "		}" );
					}

					// The script expression is a cancel condition: when it evaluates true the
					// submit stops.
					if ( actScript != null ) {
						out.append( "		if ( " + actScript + " ) {" );
						out.append( "			return;" );
						out.append( "		}" );
					}

					// Up to two confirmations in order; declining either stops the submit.
					if ( actConfirm != null ) {
						out.append( "		if ( !confirm( \"" + actConfirm + "\" ) ) {" );
						out.append( "			return;" );
						out.append( "		}" );
					}

					if ( actConfirm2 != null ) {
						out.append( "		if ( !confirm( \"" + actConfirm2 + "\" ) ) {" );
						out.append( "			return;" );
						out.append( "		}" );
					}

					// The form named like the actionSet is the one drawFormStart wrote, with the
					// empty act field.
					out.append(
						"		document.forms['" + actSetName +
						"']['act'].value = '" + actName + "';" );
					out.append(
						"		document.forms['" + actSetName + "'].submit();" );
					out.append( "	}" );
					out.append( "</script>" );
				} else
				if ( "default".equals(actType) ) {
					// default buttons call setDefaultValue, emitted by drawAttributeSet when some
					// control supplied reset script.
					out.append(
						"<input class=input-p type=button name='" + actName + "' value='" +
						actDisplayName + "' onclick='javascript:setDefaultValue();'>" );
				} else {
					// Any other type, such as reset, becomes a plain input of that type.
					out.append(
						"<input class=input-p type=" + actType + " name='" + actName + "' value='" +
						actDisplayName + "'>" );
				}
			}
			out.append( "</td>" );
			out.append( "</tr>" );
		}

		return out;
	}

	/**
	 * Opens a post form to raidAct.jsp with hidden object, tab, tag and act fields; tag names the
	 * tab, or tab and classification, by display name.
	 */
	public StringBuffer drawFormStart( 
		Element elm,
		String reqObject, int reqTab ) throws IOException {
		StringBuffer out = new StringBuffer();

		Element actionSet = elm.getChild( "actionSet" );

		if ( actionSet != null ) {
			String actSetName = getNodeAttributeValue( actionSet, "name" );

			String tagName = null;

			// The actionSet's parent is either the tab or a classification inside
			// tab/classificationSet.
			Element parent = (Element)actionSet.getParent();
			String parentTagName = parent.getName();
			if ( "tab".equals( parentTagName ) ) {
				Element tab = parent;
				String tabName = getNodeAttributeValue( tab, "displayName" );
				tagName = tabName;
			} else
			if ( "classification".equals( parentTagName ) ) {
				Element classification = parent;
				String className = getNodeAttributeValue( classification, "displayName" );

				Element classificationSet = (Element)classification.getParent();
				Element tab = (Element)classificationSet.getParent();
				String tabName = getNodeAttributeValue( tab, "displayName" );
				
				// The tag is split on '_' by processAction, as in "Settings_General", so display
				// names must not contain '_'.
				tagName = tabName + "_" + className;
			}

			// The form name must match the actionSet name used by the submit scripts.
			out.append(
				"<form name='" + actSetName +
				"' method=post action='raidAct.jsp'>" );
			out.append(
				"<input type=hidden name='object' value='" + escapeHtml( reqObject ) + "'>" );
			out.append(
				"<input type=hidden name='tab' value='" + reqTab + "'>" );
			out.append(
				"<input type=hidden name='tag' value='" + tagName + "'>" );
			out.append( "<input type=hidden name='act' value=''>" );

		}

		return out;
	}

	/**
	 * Closes the form only when drawFormStart opened one for the same element.
	 */
	public StringBuffer drawFormEnd( Element elm ) throws IOException {
		StringBuffer out = new StringBuffer();

		Element actionSet = elm.getChild( "actionSet" );

		if ( actionSet != null ) {
			out.append( "</form>" );
		}

		return out;
	}

	/**
	 * Handles a posted form: finds the tab and optional classification from the tag field, then by
	 * the actionSet mode writes attributes or runs an action, and returns the redrawn page with a
	 * result message.
	 */
	public StringBuffer processAction( 
		UserBean userBean,
		PMParameter req, String rights ) throws
		JDOMException, IOException, SQLException {
		StringBuffer out = new StringBuffer();

		String reqObject = req.getString( "object", "" );
		int reqTab = req.getInt( "tab", 0 );
		String reqTag = req.getString( "tag", "" );

		// The type prefix of the object id picks the schema section, independent of this object's
		// own type.
		String[] objInfo = PMString.split( reqObject, '_' );
		String objName = objInfo[0];

		// One part means a tab-level action set, two mean a classification inside the tab.
		String[] tagInfo = PMString.split( reqTag, '_' );
		String tabName = tagInfo[0];
		String clsName = null;
		
		if ( tagInfo.length == 2 ) {
			clsName = tagInfo[1];
		}

		// rootTag must be set by buildUISchema.
		Element obj = rootTag.getChild( "objectSet" ).getChild( objName );

		Element tabSet = obj.getChild( "tabSet" );

		Element tab = null;
		List allTab = tabSet.getChildren( "tab" );		
		// Tabs are matched by display name; every tab needs one, and an unmatched name leaves tab
		// null.
		for ( int i = 0; i < allTab.size(); i++ ) {
			Element tmpTab = (Element)allTab.get( i );
			String tmpTabName = getNodeAttributeValue( tmpTab, "displayName" );
			if ( tmpTabName.equals( tabName ) ) {
				tab = tmpTab;
				break;
			}
		}

		Element cls = null;
		Element actSet = null;
		// The classification is matched by display name the same way and must exist.
		if ( clsName != null ) {

			Element clsSet = tab.getChild( "classificationSet" );

			List allCls = clsSet.getChildren( "classification" );
			for ( int i = 0; i < allCls.size(); i++ ) {
				Element tmpCls = (Element)allCls.get( i );
				String tmpClsName = getNodeAttributeValue( tmpCls, "displayName" );
				if ( tmpClsName.equals( clsName ) ) {
					cls = tmpCls;
					break;
				}
			}
			actSet = cls.getChild( "actionSet" );
		} else {
			actSet = tab.getChild( "actionSet" );
		}

		// The action set's mode decides between attribute writes and actions.
		String actMode = getNodeAttributeValue( actSet, "mode" );
		
		// After successful writes the tree frame reloads so changed names or states show there as
		// well.
		if ( "setAttribute".equals( actMode ) ) {
			int rtn = setAttribute( req, tab, cls );
			if ( rtn != 0 ) {
				out.append(
					drawHTML(
						userBean, 
						reqObject, reqTab, rights, 
						"1,Setting failed. Check your parameters and try again." ) );
			} else {
				out.append(
					drawHTML(
						userBean, 
						reqObject, reqTab, rights, 
						"0,Setting(s) Completed Successfully" ) );
				out.append( "<script type='text/javascript'>" );
				out.append( "top.treefrm.window.location.reload();" );
				out.append( "</script>" );
			}
		} else
		if ( "action".equals( actMode ) ) {
			// The buffer receives the action name even on failure, to choose the messages below.
			StringBuffer actName= new StringBuffer( );
			int rtn = action( req, tab, cls ,actName);
			String sActName =actName.toString();
			String operationDescSuccess = null;
			String operationDescFail = null;
			// Success and failure texts depend on the action name, with generic texts for all
			// others.
			if ( "logicalDriveDelete".equals( sActName ) ) {
				operationDescSuccess = "Deleted Successfully";
				operationDescFail = "Deletion Failed";
			}else if( "extentSplit".equals( sActName ) ) {
				operationDescSuccess ="Split Successfully";
				operationDescFail = "Splitting Failed";
				}
			else if( "extentDelete".equals( sActName ) ){
				operationDescSuccess = "Merged Successfully";
				operationDescFail = "Merging Failed";
				}
			else if( "extentSpare".equals( sActName ) ){
				operationDescSuccess = "Created Successfully";
				operationDescFail = "Creation Failed";
				}
			else if(  "extentFree".equals( sActName ) ){
				operationDescSuccess = "Deleted Successfully";
				operationDescFail = "Deletion Failed";
				}
			else {
				operationDescSuccess = "Operation Successful";
				operationDescFail = "Operation Failed";
				}

			// On failure the page is drawn with the red error message and nothing is refreshed.
			if ( rtn != 0 ) {
				out.append(
					drawHTML(
						userBean, 
						reqObject, reqTab, rights, 
						"1," + operationDescFail + ". Check your parameters and try again." ) );
			} else {
				// Success refreshes the subsystem and rediscovers before drawing, so the page and
				// tree show the new layout.
				sub.refresh();
				DiscoverRaid.discover();
				
				out.append( "<script type='text/javascript'>" );
				out.append( "top.treefrm.window.location.reload();" );
				out.append( "</script>" );
				
				// The spare drive page is redrawn from the controller's spare set as returned
				// after the refresh, not from this object.
				if ( this instanceof SpareDriveSet ) {
					SpareDriveSet sdSet = ctrl.getSpareDriveSet();
					out.append(
						sdSet.drawHTML( 
							userBean, reqObject, reqTab, rights,
							"0," + operationDescSuccess ) );
				} else {
					out.append(
						drawHTML( 
							userBean, reqObject, reqTab, rights,
							"0," + operationDescSuccess) );
				}
			}
		} else {
			// An unknown mode returns only this text instead of a page.
			out.append( "No Sush Action Mode" );
		} 

		return out;
	}

	/**
	 * Writes one classification's attributes, or those of every classification in the tab in
	 * order.
	 */
	private int setAttribute(
		PMParameter req, Element tab, Element cls ) throws
		JDOMException, IOException, SQLException {
		// Each classification is written separately, and the first failure stops the rest; earlier
		// writes stay applied.
		if ( cls != null ) {
			Element attrSet = cls.getChild( "attributeSet" );

			int rtn = setAttribute( req, attrSet );
			if ( rtn != 0 ) {
				return rtn;
			}
		} else {
			// Without a classification the whole tab is saved, one subclass call per
			// classification.
			Element clsSet = tab.getChild( "classificationSet" );
			List allCls = clsSet.getChildren( "classification" );		
			for ( int i = 0; i < allCls.size(); i++ ) {
				Element tmpCls = (Element)allCls.get( i );
				Element attrSet = tmpCls.getChild( "attributeSet" );

				int rtn = setAttribute( req, attrSet );
				if ( rtn != 0 ) {
					return rtn;
				}
			}
		}
		return 0;
	}

	/**
	 * Wraps one classification in a list, or takes all of the tab's, so action builds one XML
	 * document from every attribute involved.
	 */
	private int action( 
		PMParameter req, Element tab, Element cls,StringBuffer actName ) throws
		JDOMException, IOException, SQLException {
		List allCls = null;
		// The single classification case uses a new list so the schema's children list is left
		// alone.
		if ( cls != null ) {
			allCls = new ArrayList();
			allCls.add( cls );
		} else {
			Element clsSet = tab.getChild( "classificationSet" );
			allCls = clsSet.getChildren( "classification" );
		}
		int rtn = this.action( req, allCls ,actName);
		return rtn;
	}

	/**
	 * Evaluates a validated expression: "key op value" or "key op value andOr key op value", with
	 * alternatives joined by '|'. Keys ending in "()" are computed counts or booleans, others are
	 * attributes read through getAttributeOrg.
	 */
	private boolean isTrue( String sStatment ) {
		// No expression means enabled.
		if ( sStatment == null ) {
			return true;
		}
		
		KeyValue[] keyValue = null;

		// Tokens split on single spaces, so operators and values must not contain spaces.
		String[] tokens = PMString.split( sStatment, ' ' );
		
		if ( tokens.length == 3 ) {
			keyValue = new KeyValue[1];
			keyValue[0] = new KeyValue();

			keyValue[0].andOr = "and";
			keyValue[0].key = tokens[0];
			keyValue[0].operator = tokens[1];
			keyValue[0].value = tokens[2];
		} else
		if ( tokens.length == 7 ) {
			keyValue = new KeyValue[2];
			keyValue[0] = new KeyValue();
			keyValue[0].andOr = "and";
			keyValue[0].key = tokens[0];
			keyValue[0].operator = tokens[1];
			keyValue[0].value = tokens[2];

			keyValue[1] = new KeyValue();
			keyValue[1].andOr = tokens[3];
			keyValue[1].key = tokens[4];
			keyValue[1].operator = tokens[5];
			keyValue[1].value = tokens[6];
		} else {
			// Any token count other than 3 or 7 counts as false.
			return false;
		}
		
		boolean isTrue = true;
		for ( int idx = 0; idx < keyValue.length; idx++ ) {
			String andOr = keyValue[idx].andOr;
			String key = keyValue[idx].key;
			String operator = keyValue[idx].operator;
			String value = keyValue[idx].value;

			// "==" is true when any alternative matches, so "status == 1|2" accepts 1 or 2.
			String[] orValues = PMString.split( value, '|' );
			String attr = null;
			// Computed keys yield counts or the strings "true" and "false"; an unknown key leaves
			// the value null.
			if ( key.endsWith( "()" ) ) {
				if ( "canBeSplitExtent()".equals( key ) ) {
					PhysicalDriveSet pdSet = ctrl.getPhysicalDriveSet();
					Hashtable allPd = pdSet.getAllPhysicalDrive();
					List allAdvExt = Extend.canBeSplitExtent( allPd );
					attr = Integer.toString( allAdvExt.size() );
				} else
				if ( "canBeDeletedExtent()".equals( key ) ) {
					PhysicalDriveSet pdSet = ctrl.getPhysicalDriveSet();
					Hashtable allPd = pdSet.getAllPhysicalDrive();
					List allAdvExt = Extend.canBeDeletedExtent( allPd );
					attr = Integer.toString( allAdvExt.size() );
				} 
				else if ( "getAllLogicalDrive()".equals( key ) ) {
					// These casts require this object to be the type the key belongs to, for
					// example an ArraySet for getAllLogicalDrive().
					ArraySet ldSet = (ArraySet)this;
					attr = Integer.toString( ldSet.getAllLogicalDrive().size() );
				} else if ( "getAllExtent()".equals( key ) ) {
					SpareDriveSet sdSet = (SpareDriveSet)this;
					attr = Integer.toString( sdSet.getAllExtent().size() );
				}
				else
				if ( "getAdvailablePhysicalDrive()".equals( key ) ) {
					// These counts come from static helpers given the controller, so they need
					// ctrl to be set.
					attr = Integer.toString( LogicalDrive.getAdvailablePhysicalDriveCount( ctrl ) );
				} else
				if ( "getAdvailableExtent()".equals( key ) ) {
					attr = Integer.toString( LogicalDrive.getAdvailableExtentCount( ctrl ) );
				} else
				if ( "showMigrationTab()".equals( key ) ) {
					// Boolean keys give "true" or "false", which the schema must use as comparison
					// values.
					LogicalDrive ld = (LogicalDrive)this;
					attr = Boolean.toString( ld.showMigrationTab() );
				} else
				if ( "showRebuildTab()".equals( key ) ) {
					LogicalDrive ld = (LogicalDrive)this;
					attr = Boolean.toString( ld.showRebuildTab() );
				} else
				if ( "showSynchronizationTab()".equals( key ) ) {
					LogicalDrive ld = (LogicalDrive)this;
					attr = Boolean.toString( ld.showSynchronizationTab() );
				} else
				if ( "showInitializationTab()".equals( key ) ) {
					LogicalDrive ld = (LogicalDrive)this;
					attr = Boolean.toString( ld.showInitializationTab() );
				} else
				if ( "showPatrolTab()".equals( key ) ) {
					PhysicalDrive pd = (PhysicalDrive)this;
					attr = Boolean.toString( pd.showPatrolTab() );	
				} else 
				if ( "isJBOD()".equals( key ) ) {
					PhysicalDrive pd = (PhysicalDrive)this;
					attr = Boolean.toString( pd.isJBOD() );
				} else
				if ( "isNCQSupport()".equals( key ) ) {
					PhysicalDrive pd = (PhysicalDrive)this;
					attr = Boolean.toString( pd.isNCQSupport() );
				}else
				if ( "getAdvailableIdlePhysicalDriveCount()".equals( key ) ){
					attr = Integer.toString( LogicalDrive.getAdvailableIdlePhysicalDriveCount( ctrl ) );
				}
			} else {
				// Plain keys query the subclass on a cache miss.
				attr = getAttributeOrg( key );
			}

			// An unknown operator leaves this clause false.
			boolean tmpIsTrue = false;
			// With a null value "==" is false and "!=" is true, since no alternative equals null.
			if ( "==".equals( operator ) ) {
				for ( int i = 0; i < orValues.length; i++ ) {
					if ( orValues[i].equals( attr ) ) {
						tmpIsTrue = true;
						break;
					}
				}
			} else
			if ( "!=".equals( operator ) ) {
				// "!=" is true only when no alternative matches.
				tmpIsTrue = true;
				for ( int i = 0; i < orValues.length; i++ ) {
					if ( orValues[i].equals( attr ) ) {
						tmpIsTrue = false;
						break;
					}
				}
			} else
			if ( ">".equals( operator ) ) {
				// ">" is true when the value is numerically greater than any alternative; a null
				// value gives false, and non-numeric text throws NumberFormatException.
				for ( int i = 0; i < orValues.length; i++ ) {
					if ( attr != null && Double.parseDouble( orValues[i] ) < Double.parseDouble( attr ) ) {
						tmpIsTrue = true;
						break;
					}
				}
			}

			// The first clause is always "and" with a true start, so it decides alone; the second
			// clause combines by "and" or "or", and any other word leaves it ignored.
			if ( "and".equals( andOr ) ) {
				isTrue = isTrue && tmpIsTrue;
			} else
			if ( "or".equals( andOr ) ) {
				isTrue = isTrue || tmpIsTrue;
			}
		}
		return isTrue;
	}
}
