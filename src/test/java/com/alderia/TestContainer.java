package com.alderia;

import com.alderia.raid.Host;
import com.alderia.shasta.javabean.ProductBean;
import com.alderia.shasta.servlet.DiscoverRaid;
import com.alderia.shasta.servlet.Initiate;
import com.alderia.shasta.servlet.Schedule;
import com.alderia.shasta.servlet.WebPAMListener;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

/**
 * Starts the web application as the container does from web.xml: the listener WebPAMListener,
 * then the load-on-startup servlets Initiate, DiscoverRaid and Schedule, on a ServletContext made
 * by java.lang.reflect.Proxy whose real path is src/main/webapp. A new Host is made, so the
 * stand-in device starts afresh.
 */
public class TestContainer {
	/**
	 * Every attribute the proxied context sets or reads lives here, so getAttribute below sees
	 * what the application stored.
	 */
	private final Hashtable attributes = new Hashtable();
	private ServletContext application;
	private WebPAMListener listener;
	private Schedule schedule;

	public void start() throws Exception {
		application = (ServletContext)Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { ServletContext.class },
			(proxy, method, args) -> {
				switch (method.getName()) {
				case "getRealPath": return new File("src/main/webapp", (String)args[0]).getPath();
				case "getAttribute": return attributes.get(args[0]);
				case "setAttribute": return attributes.put(args[0], args[1]);
				case "removeAttribute": return attributes.remove(args[0]);
				// Every other ServletContext method returns null; one with a primitive return type
				// would throw a NullPointerException from the proxy.
				default: return null;
				}
			});
		ServletConfig config = (ServletConfig)Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { ServletConfig.class },
			(proxy, method, args) -> "getServletContext".equals(method.getName()) ? application : null);
		listener = new WebPAMListener();
		listener.contextInitialized(new ServletContextEvent(application));
		// Same order as load-on-startup, so each servlet finds the attributes set by the ones
		// before it.
		new Initiate().init(config);
		new DiscoverRaid().init(config);
		(schedule = new Schedule()).init(config);

		//the scheduler's own first pass runs at once: let it end before the test goes on
		Thread thread = scheduleThread();
		// Waits at most 500 times 10 ms, 5 seconds, and goes on even if the pass has not ended.
		for (int i = 0; i < 500 && !sleeping(thread); i++)
			Thread.sleep(10);
	}

	public void stop() throws Exception {
		Thread thread = scheduleThread();
		schedule.destroy();
		// At most 5 seconds, then the hardware is released whether or not the thread has ended.
		thread.join(5000);
		listener.contextDestroyed(new ServletContextEvent(application));
	}

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public Schedule getSchedule() {
		return schedule;
	}

	/** Host "0", the local machine, on the stand-in device. */
	public Host getHost() {
		return (Host)((ProductBean)attributes.get("productBean")).getHostSet().getAllHost().get("0");
	}

	/** The thread Schedule.init started. */
	public Thread scheduleThread() throws Exception {
		// Renaming that field in Schedule makes this throw NoSuchFieldException.
		Field field = Schedule.class.getDeclaredField("thread");
		field.setAccessible(true);
		return (Thread)field.get(schedule);
	}

	/** Resting in Schedule.run between two passes, or ended. */
	private static boolean sleeping(Thread thread) {
		StackTraceElement[] stack = thread.getStackTrace();
		// i + 1 stays in bounds because the frame below sleep is checked too, so only a sleep
		// called straight from Schedule counts.
		for (int i = 0; i + 1 < stack.length; i++)
			if ("sleep".equals(stack[i].getMethodName()) && Schedule.class.getName().equals(stack[i + 1].getClassName()))
				return true;
		// An ended thread counts as resting, so the wait loop in start stops.
		return !thread.isAlive();
	}
}
