/*
 * Servlet whose init publishes one shared ProductBean under the application attribute
 * "productBean", then walks its RAID tree host by host, subsystem by subsystem and controller by
 * controller, calling buildUISchema on each object. The public discover works from the static
 * productBean and schemaPath that init sets, so it does nothing until init has run. The private
 * discover handles one controller's child sets in a fixed order.
 */
package com.alderia.shasta.servlet;

import com.alderia.raid.ArraySet;
import com.alderia.raid.Battery;
import com.alderia.raid.Controller;
import com.alderia.raid.Enclosure;
import com.alderia.raid.EnclosureSet;
import com.alderia.raid.Extend;
import com.alderia.raid.Host;
import com.alderia.raid.LogicalDrive;
import com.alderia.raid.OtherDrive;
import com.alderia.raid.OtherDriveSet;
import com.alderia.raid.PhysicalDrive;
import com.alderia.raid.PhysicalDriveSet;
import com.alderia.raid.SpareDriveSet;
import com.alderia.raid.Subsystem;
import com.alderia.shasta.javabean.ProductBean;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;

import org.jdom.JDOMException;

/**
 * Discovers the RAID object tree at startup and after configuration changes.
 * buildUISchema is what sets each object's sub/ctrl fields and the controller's RAID level.
 */
public class DiscoverRaid extends HttpServlet {
	/**
	 * Static so that the static discover can reach the bean init stored.
	 */
	private static ProductBean productBean = null;
	private static String schemaPath = null;

	public void init(ServletConfig config) {
		ServletContext application = config.getServletContext();
		// The real folder of "/schema/", which each Subsystem is given before its buildUISchema.
		schemaPath = application.getRealPath("/schema/");

		try {
			//obtain product bean
			synchronized (application) {
				// The check and set happen while holding the context's lock, so any code that
				// locks the context the same way sees a single bean.
				ProductBean bean = (ProductBean)
				                   application.getAttribute("productBean");

				if (bean == null) {
					bean = new ProductBean();
					application.setAttribute("productBean", bean);
				}
				productBean = bean;
			}//synchronized

			// The first getHostSet inside discover creates Host "0", which needs the device
			// library; if the library is absent, the linkage errors below are logged and init
			// still completes.
			discover();
		} catch (UnsatisfiedLinkError | NoClassDefFoundError e) {
			System.out.println("DiscoverRaid: device library not available: " +
			                   e.toString());
		} catch (Exception e) {
			System.out.println("DiscoverRaid.discover() e: " + e.toString());
		}
	}//init

	/**
	 * Walks the tree; stale parts are rediscovered by the getters, and every object
	 * gets buildUISchema (it returns at once for objects already built).
	 */
	public static void discover() throws JDOMException, IOException {
		// Null when init has not run.
		if (productBean == null)
			return;

		Enumeration allHost = productBean.getHostSet().getAllHost().elements();
		while (allHost.hasMoreElements()) {
			Host host = (Host) allHost.nextElement();

			Enumeration allSub = host.getSubsystemSet().getAllSubsystem().elements();
			while (allSub.hasMoreElements()) {
				Subsystem sub = (Subsystem) allSub.nextElement();
				sub.setSchemaPath(schemaPath);
				// The subsystem is built before its controllers and is passed as sub with no
				// controller.
				sub.buildUISchema(sub, null);

				Enumeration allCtrl = sub.getControllerSet().getAllController().elements();
				while (allCtrl.hasMoreElements()) {
					Controller ctrl = (Controller) allCtrl.nextElement();
					// The serial number is taken from the controller's raw serialNumber attribute
					// before its own buildUISchema.
					ctrl.setCtrlSN(ctrl.getAttributeOrg("serialNumber"));
					ctrl.buildUISchema(sub, ctrl);
					// The controller's children are then built with the same subsystem and
					// controller passed down.
					discover(sub, ctrl);
				}
			}
		}
	}//discover

	private static void discover(Subsystem sub, Controller ctrl)
	                             throws JDOMException, IOException {
		//physical drives and their extents first: the spare drive set reads extent status
		PhysicalDriveSet pdSet = ctrl.getPhysicalDriveSet();
		// The set is built before its members, and each drive before its extents.
		pdSet.buildUISchema(sub, ctrl);
		Enumeration allPd = pdSet.getAllPhysicalDrive().elements();
		while (allPd.hasMoreElements()) {
			PhysicalDrive pd = (PhysicalDrive) allPd.nextElement();
			pd.buildUISchema(sub, ctrl);
			Enumeration allExt = pd.getExtendSet().getAllExtent().elements();
			while (allExt.hasMoreElements()) {
				Extend ext = (Extend) allExt.nextElement();
				ext.buildUISchema(sub, ctrl);
			}
		}

		// Other drives, enclosures and logical drives follow the same pattern: first the set, then
		// every member.
		OtherDriveSet odSet = ctrl.getOtherDriveSet();
		odSet.buildUISchema(sub, ctrl);
		Enumeration allOd = odSet.getAllOtherDrive().elements();
		while (allOd.hasMoreElements()) {
			OtherDrive od = (OtherDrive) allOd.nextElement();
			od.buildUISchema(sub, ctrl);
		}

		SpareDriveSet sdSet = ctrl.getSpareDriveSet();
		sdSet.buildUISchema(sub, ctrl);

		EnclosureSet ecSet = ctrl.getEnclosureSet();
		ecSet.buildUISchema(sub, ctrl);
		Enumeration allEc = ecSet.getAllEnclosure().elements();
		while (allEc.hasMoreElements()) {
			Enclosure ec = (Enclosure) allEc.nextElement();
			ec.buildUISchema(sub, ctrl);
		}

		ArraySet daSet = ctrl.getArraySet();
		daSet.buildUISchema(sub, ctrl);
		Enumeration allLd = daSet.getAllLogicalDrive().elements();
		while (allLd.hasMoreElements()) {
			LogicalDrive ld = (LogicalDrive) allLd.nextElement();
			ld.buildUISchema(sub, ctrl);
		}

		Battery ba = ctrl.getBattery();
		// A controller may report no battery.
		if (ba != null)
			ba.buildUISchema(sub, ctrl);

		// Logs one line per controller, with the three sizes read after all the builds above.
		System.out.println("DiscoverRaid: " + sub.getDeviceID() + ", controller " +
		                   ctrl.getDeviceID() + ": " +
		                   pdSet.getAllPhysicalDrive().size() + " physical drive(s), " +
		                   daSet.getAllLogicalDrive().size() + " logical drive(s), " +
		                   ecSet.getAllEnclosure().size() + " enclosure(s)");
	}//discover
}//DiscoverRaid
