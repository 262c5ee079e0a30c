/*
 * Checks the event catalogue reached through NapaEvent. A description is built from the current
 * event and a parameter string. Lookups by ID return null for an unknown ID and the level and
 * rescan value for a known one.
 */
package com.alderia.raid.util;

import static org.junit.Assert.*;

import com.alderia.shasta.javabean.UserBean;

import org.junit.Test;

public class EventCatalogueTest {
	private EventSource events = new NapaEvent(new UserBean());

	@Test
	public void describesAnEventFromItsParameters() {
		events.setCurrentEvent(0x000B0004L);
		// With ";2,0,45," the text names disk 3 and 45%. With "LD1;0,1,2,3,40," the part before
		// the semicolon becomes the drive name and the last value becomes the percentage.
		assertEquals("Media patrol on disk 3 aborted at 45%", events.getDescription(";2,0,45,", 0, ""));
		events.setCurrentEvent(0x000F0004L);
		assertEquals("Rebuild on logical drive \"LD1\" aborted at 40%", events.getDescription("LD1;0,1,2,3,40,", 0, ""));
	}

	@Test
	public void looksUpEventsInEveryClass() {
		events.setCurrentEvent(0x00120000);
		// getEventById does not move the current event: the title read afterwards still belongs to
		// the event set on the line before.
		assertNull(events.getEventById(0x12345678L));
		assertEquals(1, events.getEventById(0x001B0001L).getLevel());
		assertEquals("tree,ba-0", events.getEventById(0x00010011L).getRescan());
		assertEquals("Synchronization Started", events.getTitle());
		assertTrue(events.isDiskEvent(0x00100000L));
		assertFalse(events.isDiskEvent(0x00120000L));
	}
}
