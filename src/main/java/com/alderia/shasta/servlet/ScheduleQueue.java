/*
 * Queues RAID actions and runs them one by one on a single daemon thread that the constructor
 * starts, so push returns without waiting for the device and the thread does not keep the JVM
 * alive.
 */
package com.alderia.shasta.servlet;

import com.alderia.raid.Host;
import com.alderia.raid.PMRaid;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs the pushed RAID actions one at a time, in the order pushed, on its own thread.
 */
public class ScheduleQueue implements Runnable {
	private LinkedBlockingQueue queue = new LinkedBlockingQueue();
	private Thread thread = null;

	public ScheduleQueue() {
		thread = new Thread(this, "ScheduleQueueThread");
		thread.setDaemon(true);
		thread.start();
	}

	public void push(Host host, PMRaid obj, String actionName,
	                 String label, String actionXML) {
		// The queue is unbounded, so add does not block or fail for lack of capacity.
		queue.add(new Object[] {obj, actionName, label, actionXML});
	}

	public void run() {
		while (true) {
			Object[] item;
			try {
				item = (Object[]) queue.take();
			} catch (InterruptedException e) {
				// An interrupt ends the thread, and items still queued are not run.
				return;
			}
			PMRaid obj = (PMRaid) item[0];
			String actionName = (String) item[1];
			String label = (String) item[2];
			String actionXML = (String) item[3];

			// A failing action is logged and the loop goes on to the next item.
			try {
				int rtn = obj.action(actionName, actionXML);
				System.out.println("ScheduleQueue " + label + " (" + actionName +
				                   ") rtn: " + rtn);
			} catch (Exception e) {
				System.out.println("ScheduleQueue " + label + " (" + actionName +
				                   ") e: " + e.toString());
			}
		}//while
	}//run
}//ScheduleQueue
