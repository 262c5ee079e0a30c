/*
 * Checks that ScheduleQueue runs pushed actions in push order, one at a time, on a thread other
 * than the one that pushed them. Recorder is a PMRaid whose action() logs each name and counts
 * down a latch of three. The test waits on the latch and then compares the log with the plain
 * names, so any "!" mark fails it.
 */
package com.alderia.shasta.servlet;

import static org.junit.Assert.*;

import com.alderia.raid.PMRaid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ScheduleQueueTest {
	/**
	 * Logs each action name, marked with "!" when it overlaps another action or runs on the
	 * thread that made this object. The first action is slow, so overlap or reordering shows.
	 */
	static class Recorder extends PMRaid {
		/**
		 * The log is written and read only while holding the Recorder's monitor.
		 */
		List log = new ArrayList();
		/**
		 * Set when the Recorder is built, so it holds the test thread that pushes the actions.
		 */
		Thread caller = Thread.currentThread();
		CountDownLatch done = new CountDownLatch(3);
		boolean busy = false;

		public int action(String actName, String actBuf) {
			synchronized (this) {
				// The name is logged when the action starts. An overlap therefore shows as a
				// marked name, and a reordering shows as names out of sequence.
				log.add((busy || Thread.currentThread() == caller) ? actName + "!" : actName);
				busy = true;
			}
			try {
				// At 200 ms, "a" outlasts the others, so a second worker running "b" at the same
				// time would find busy set.
				Thread.sleep("a".equals(actName) ? 200 : 10);
			} catch (InterruptedException e) {}
			synchronized (this) {
				busy = false;
			}
			// Counted down only after busy is cleared, so when the latch opens no action is still
			// marked busy.
			done.countDown();
			return 0;
		}
		public int getAttribute(Hashtable nameSet) { return 0; }
		public int setAttribute(Hashtable nameSet) { return 0; }
		public String getStatus() { return "1"; }
		public void refresh() {}
	}

	@Test
	public void runsInOrderOneAtATimeOffTheCallersThread() throws Exception {
		Recorder obj = new Recorder();
		ScheduleQueue queue = new ScheduleQueue();
		queue.push(null, obj, "a", "first", "");
		queue.push(null, obj, "b", "second", "");
		queue.push(null, obj, "c", "third", "");

		// Returns false if fewer than three actions ran within five seconds.
		assertTrue(obj.done.await(5, TimeUnit.SECONDS));
		// Reading under the same monitor makes the queue thread's additions to the log visible to
		// the test thread.
		synchronized (obj) {
			assertEquals(Arrays.asList("a", "b", "c"), obj.log);
		}
	}
}
