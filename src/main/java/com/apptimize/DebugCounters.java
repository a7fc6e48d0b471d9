/*
 * Holds one static int counter that is shared by all callers.
 */
package com.apptimize;

// A counter the build left in the code's loops; it stays zero unless a debug flag is set.
class DebugCounters {
    static int counter;
}
