/*
 * Servlet start-up that loads the utility configuration and publishes its event refresh value as
 * the utilityCfg.eventRefresh context attribute. It then loads localized messages from the web
 * app's /data/ directory into a localization bean shared through the servlet context.
 */
package com.alderia.shasta.servlet;

import com.alderia.shasta.dba.UtilityCfg;
import com.alderia.shasta.javabean.LocalizationBean;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;

public class Initiate extends HttpServlet {

	public void init(ServletConfig config) {
		ServletContext application = config.getServletContext();
		boolean rtn;
		UtilityCfg utlCfg;
		int evtRefreshTime;
		LocalizationBean localizationBean = null;
		String dataPath;

		utlCfg = new UtilityCfg();
		utlCfg.load();

		//event refresh rate
		evtRefreshTime = utlCfg.getEventRefresh();
		application.setAttribute("utilityCfg.eventRefresh",
		                         new Integer(evtRefreshTime));

		//obtain localization bean
		synchronized (application) {
			// Get-or-create under the context lock, so servlets starting at the same time share
			// one bean.
			localizationBean = (LocalizationBean)application.
			                   getAttribute("localizationBean");

			if (localizationBean == null) {
				localizationBean = new LocalizationBean();
				application.setAttribute("localizationBean", localizationBean);
			}
		}//synchronized

		//parse localized messages
		dataPath = application.getRealPath("/data/");
		rtn = localizationBean.parseMessage(dataPath);
		// A parse failure is only printed, and initialisation still completes.
		if (!rtn)
			System.out.println("localizationBean.parseMessage(): " +
			                   localizationBean.getErrorMsg());
	}

}
