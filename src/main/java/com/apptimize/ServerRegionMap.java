/*
 * Maps each ServerRegion ordinal to an index: 1 for DEFAULT, 2 for EUCS, and 0 for any other
 * constant.
 */
package com.apptimize;

class ServerRegionMap
{
    static final int[] regionIndex = new int[ApptimizeOptions.ServerRegion.values().length];
    static {
        try {
        	regionIndex[ApptimizeOptions.ServerRegion.DEFAULT.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
            // do nothing
        }
        // Each assignment has its own try block, so a constant that is missing at run time skips
        // only its own entry.
        try {
        	regionIndex[ApptimizeOptions.ServerRegion.EUCS.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
            // do nothing
        }
    }
}
