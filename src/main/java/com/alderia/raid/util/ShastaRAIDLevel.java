/*
 * Migration rules for one controller family, with more levels than the other rule sets: level 6
 * targets use parityNumber, and level 80 appears as both source and target. sourceToTarget checks
 * one source-target pair against the drive counts. sourceTo returns true as soon as any level in
 * RAID_LEVEL passes, and supportedRAIDLevel checks membership in that list.
 */
package com.alderia.raid.util;

public class ShastaRAIDLevel implements RAIDLevel {
	/**
	 * Level 10 has no case, so it never passes. Because sourceTo stops at the first true, the
	 * order of this list affects only how soon it stops, not the result.
	 */
	public static final int[] RAID_LEVEL = { 10, 0, 1, 5, 6, 16, 80 };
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
				return freeNumber >= 1 && (sourceNumber + freeNumber) >= 3;
			}
			case 6 : {
				// Needs as many free drives as parityNumber; for example, parity 2 needs 2 free
				// drives.
				return freeNumber >= parityNumber;
			}
			case 16 : {
				return (isEvenSource ? freeNumber >= sourceNumber : freeNumber >= sourceNumber+1) && (sourceNumber + freeNumber) >= 4;
			}
			case 80 : {
				// An even source needs 2 free drives and an odd source needs 3, with at least 6
				// drives in total; for example, 4 + 2 and 3 + 3 both pass.
				return (isEvenSource ? freeNumber >= 2 : freeNumber >= 3) && (sourceNumber + freeNumber) >= 6;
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
			case 6 : {
				// The total must exceed parityNumber; for example, with parity 2, source 2 plus
				// free 1 gives 3, which passes.
				return (sourceNumber + freeNumber) >= (parityNumber+1);
			}
			case 16 : {
				return (sourceNumber + freeNumber) >= 4;
			}
			case 80 : {
				return (sourceNumber + freeNumber) >= 6;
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
			case 6 : {
				// Needs one fewer free drive than parityNumber; for example, parity 2 needs 1 free
				// drive.
				return freeNumber >= (parityNumber-1);
			}
			case 80 : {
				return (isEvenSource ? freeNumber >= 2 : freeNumber >= 1) && (sourceNumber + freeNumber) >= 6;
			}
			default : {
				return false;
			}
			}
		}
		case 6 : {
			switch ( targetLevel ) {
			case 6 : {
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
				return true;
			}
			case 6 : {
				// Uses integer halving; for example, source 4 with parity 2 gives 2 - 2 = 0, so
				// any free count passes.
				return (freeNumber >= (parityNumber-sourceNumber/2));
			}
			case 16 : {
				return freeNumber >= 2;
			}
			case 80 : {
				return true;
			}
			default : {
				return false;
			}
			}
		}
		case 80 : {
			switch ( targetLevel ) {
			case 6 : {
				return freeNumber >= (parityNumber - 2);
			}
			case 80 : {
				// An even source needs 2 free drives and an odd source needs 1.
				return isEvenSource ? freeNumber >= ( 2 ) : freeNumber >= 1;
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
