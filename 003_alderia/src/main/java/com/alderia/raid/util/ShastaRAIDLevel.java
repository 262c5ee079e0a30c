package com.alderia.raid.util;

public class ShastaRAIDLevel implements RAIDLevel
{
    /**
     * Lists every level this class accepts. sourceTo tries the targets in this order and stops at
     * the first one that fits.
     */
    public static final int[] RAID_LEVEL = new int[] { 10,0,1,5,16,80,96 };
    
    /**
     * Returns true if sourceLevel can move to at least one level listed in RAID_LEVEL, given the
     * counts passed in.
     */
    public boolean sourceTo( int sourceLevel, int sourceNumber, int freeNumber, int parityNumber )
    {
        for( int i = 0; i < RAID_LEVEL.length; i ++ )
        {
            boolean canTo = sourceToTarget( sourceLevel,RAID_LEVEL[i], sourceNumber, freeNumber, parityNumber );
            if( canTo )
                return true;
        }
        return false;
    }
    
    /**
     * Checks whether a migration from sourceLevel to targetLevel fits the source, free and parity
     * counts. Unknown source levels and any target not listed under a source return false.
     */
    public boolean sourceToTarget( int sourceLevel, int targetLevel, int sourceNumber, int freeNumber, int parityNumber )
    {
        // Some rules need fewer free units when sourceNumber is even. For example, 0 to 16 with 2
        // sources needs 2 free, but with 3 sources needs 4.
        boolean isEvenSource = (sourceNumber % 2 == 0);
        switch( sourceLevel )
        {
            case 0 :
                switch( targetLevel )
                {
                    case 0 : return freeNumber >= 1;
                    case 1 : return freeNumber >= 1 && sourceNumber == 1;
                    case 5 : return freeNumber >= 1 && sourceNumber + freeNumber >= 3;
                    // With 2 sources and 2 free, both conditions hold: free >= 2 and total 4 >= 4.
                    case 16: return ( isEvenSource? (freeNumber >= sourceNumber ) : (freeNumber >= sourceNumber + 1 )) &&  sourceNumber + freeNumber >= 4;
                    case 80: return ( isEvenSource? ( freeNumber >= 2 ) : (freeNumber >= 3 )) &&  sourceNumber + freeNumber >= 6;
                    case 96: return freeNumber >= parityNumber;
                    default : return false;
                }
            case 1 :
                switch( targetLevel )
                {
                    case 5 : return freeNumber >= 1 ;
                    case 16: return sourceNumber + freeNumber >= 4;
                    case 80: return sourceNumber + freeNumber >= 6;
                    case 96: return sourceNumber + freeNumber >= parityNumber + 1;
                    default : return false;
                }
            case 5 :
                switch( targetLevel )
                {
                    case 5 : return freeNumber >= 1;
                    case 80: return ( isEvenSource? (freeNumber >= 2 ) : (freeNumber >= 1 )) && sourceNumber + freeNumber >= 6;
                    case 96: return freeNumber >= parityNumber - 1;
                    default : return false;
                }
            case 16:
                switch( targetLevel )
                {
                    // This pair always returns true, whatever the counts.
                    case 5 : return true;
                    case 16: return freeNumber >= 2;
                    case 80: return freeNumber >= 2;
                    // Integer division rounds down. With 5 sources and parityNumber 4, the rule
                    // needs free >= 4 - 2 = 2.
                    case 96: return freeNumber >= parityNumber - sourceNumber/2;
                    default : return false;
                }
            case 80:
                switch( targetLevel )
                {
                    case 80: return isEvenSource? freeNumber >= 2 : freeNumber >= 1;
                    case 96: return freeNumber >= parityNumber - 2;
                    default : return false;
                }
            case 96:
                switch( targetLevel )
                {
                    case 96: return freeNumber >= 1;
                    default : return false;
                }
        }
        return false;
    }
    
    public boolean supportedRAIDLevel( int level )
    {
        // A linear scan is enough, since the table has only seven entries.
        for( int i = 0; i < RAID_LEVEL.length; i ++ )
        {
            if( level == RAID_LEVEL[i] )
                return true;
        }
        return false;
    }
}
