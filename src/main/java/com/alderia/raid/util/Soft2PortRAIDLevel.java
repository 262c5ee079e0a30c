/*
 * Migration rules for the smallest level set: only source level 0 can move, either to 0 with at
 * least one free drive, or to 1 from a single drive plus a free drive. sourceTo tries each listed
 * level, and supportedRAIDLevel checks membership; level 10 is listed but never passes, and
 * parityNumber is unused.
 */
package com.alderia.raid.util;

public class Soft2PortRAIDLevel implements RAIDLevel {
	public static final int[] RAID_LEVEL = { 0, 1, 10 };
	public boolean sourceTo(int sourceLevel, int sourceNumber, int freeNumber, int parityNumber) {
		for ( int i = 0; i < RAID_LEVEL.length; i++ ) {
			boolean canTo = sourceToTarget(sourceLevel, RAID_LEVEL[i], sourceNumber, freeNumber, parityNumber);
			if ( canTo == true )
				return true;
		}
		return false;
	}
	public boolean sourceToTarget(int sourceLevel, int targetLevel, int sourceNumber, int freeNumber, int parityNumber) {
		switch ( sourceLevel ) {
		case 0 : {
			switch ( targetLevel ) {
			case 0 : {
				return freeNumber >= 1;
			}
			case 1 : {
				// For example, source 1 with free 1 passes, while source 2 with any free count
				// fails.
				return freeNumber >= 1 && sourceNumber == 1;
			}
			default : {
				return false;
			}
			}
		}
		default : {
			return false;
		}
		}
	}
	public boolean supportedRAIDLevel( int level ) {
		for ( int i = 0; i < RAID_LEVEL.length; i++ ) {
			if ( level == RAID_LEVEL[i] )
				return true;
		}
		return false;
	}
}
