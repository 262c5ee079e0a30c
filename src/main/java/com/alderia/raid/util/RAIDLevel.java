/*
 * Contract for per-controller rules on which RAID level migrations are allowed for given drive
 * counts.
 */
package com.alderia.raid.util;

public interface RAIDLevel {
	boolean sourceToTarget(int sourceLevel, int targetLevel, int sourceNumber, int freeNumber, int parityNumber);
	boolean sourceTo(int sourceLevel, int sourceNumber, int freeNumber, int parityNumber);
	boolean supportedRAIDLevel(int level);
}
