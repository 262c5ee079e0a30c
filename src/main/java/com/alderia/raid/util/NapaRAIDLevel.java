/*
 * Migration rules for one controller family: sourceToTarget decides whether an array at
 * sourceLevel with sourceNumber drives, plus freeNumber free drives, may move to targetLevel.
 * sourceTo asks whether any level in RAID_LEVEL is a valid target, and supportedRAIDLevel checks
 * membership in that list. parityNumber is ignored by every rule here.
 */
package com.alderia.raid.util;

public class NapaRAIDLevel implements RAIDLevel {
	/**
	 * Level 10 is listed but has no case in sourceToTarget, so it is never a valid source or
	 * target.
	 */
	public static final int[] RAID_LEVEL = { 0, 1, 5, 10, 16 };
	public boolean sourceTo(int sourceLevel, int sourceNumber, int freeNumber, int parityNumber) {
		for ( int i = 0; i < RAID_LEVEL.length; i++ ) {
			boolean canTo = sourceToTarget(sourceLevel, RAID_LEVEL[i], sourceNumber, freeNumber, parityNumber);
			if ( canTo == true )
				return true;
		}
		return false;
	}
	public boolean sourceToTarget(int sourceLevel, int targetLevel, int sourceNumber, int freeNumber, int parityNumber) {
		boolean isEvenSource = sourceNumber % 2 == 0;
		switch ( sourceLevel ) {
		case 0 : {
			switch ( targetLevel ) {
			case 0 : {
				return freeNumber >= 1;
			}
			case 1 : {
				return freeNumber >= 1 && sourceNumber == 1;
			}
			case 5 : {
				// Needs at least three drives in total; for example, source 1 with free 1 is
				// false, while source 2 with free 1 is true.
				return freeNumber >= 1 && (sourceNumber + freeNumber) >= 3;
			}
			case 16 : {
				// An odd source needs one more free drive than its own count; for example, source
				// 3 needs free 4, while source 2 needs free 2 (a total of 4).
				return (isEvenSource ? freeNumber >= sourceNumber : freeNumber >= (sourceNumber+1)) && (sourceNumber + freeNumber) >= 4;
			}
			default : {
				return false;
			}
			}
		}
		case 1 : {
			switch ( targetLevel ) {
			case 5 : {
				return freeNumber >= 1;
			}
			case 16 : {
				return (sourceNumber + freeNumber) >= 4;
			}
			default : {
				return false;
			}
			}
		}
		case 5 : {
			switch ( targetLevel ) {
			case 5 : {
				return freeNumber >= 1;
			}
			default : {
				return false;
			}
			}
		}
		case 16 : {
			switch ( targetLevel ) {
			case 5 : {
				// RAID 16 can always move to 5, whatever the counts.
				return true;
			}
			case 16 : {
				return freeNumber >= 2;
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
