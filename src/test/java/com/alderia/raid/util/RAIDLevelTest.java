/*
 * Checks which RAID levels three RAIDLevel implementations accept, and which changes
 * sourceToTarget and sourceTo allow. The assertions come in pairs that differ in a single
 * argument, so each pair pins a boundary of the rules.
 */
package com.alderia.raid.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class RAIDLevelTest {
	@Test
	public void shastaLevelsAndMigrations() {
		RAIDLevel level = new ShastaRAIDLevel();
		assertTrue(level.supportedRAIDLevel(6));
		assertFalse(level.supportedRAIDLevel(96));
		// Lowering only the fourth argument from 2 to 1 turns the answer to false.
		assertTrue(level.sourceToTarget(0, 6, 2, 2, 2));
		assertFalse(level.sourceToTarget(0, 6, 2, 1, 2));
		assertTrue(level.sourceToTarget(16, 80, 4, 0, 2));
		// Here the fourth argument must reach 4. At 3 the answer is false.
		assertFalse(level.sourceToTarget(0, 16, 3, 3, 2));
		assertTrue(level.sourceToTarget(0, 16, 3, 4, 2));
		assertTrue(level.sourceTo(6, 4, 1, 2));
		assertFalse(level.sourceTo(6, 4, 0, 2));
	}

	@Test
	public void softLevelsAllowFewerMigrations() {
		RAIDLevel soft = new SoftRAIDLevel();
		assertFalse(soft.supportedRAIDLevel(5));
		assertTrue(soft.sourceToTarget(1, 16, 2, 2, 2));
		assertFalse(soft.sourceToTarget(1, 5, 2, 2, 2));
		RAIDLevel twoPort = new Soft2PortRAIDLevel();
		// For the two-port set, raising the third argument from 1 to 2 turns the answer to false.
		assertTrue(twoPort.sourceToTarget(0, 1, 1, 1, 2));
		assertFalse(twoPort.sourceToTarget(0, 1, 2, 1, 2));
		assertFalse(twoPort.sourceTo(1, 2, 2, 2));
	}
}
