/*
 * A single static boolean that is shared by all code that reads it.
 */
package com.apptimize;

// A flag the build left in the code's loops; it stays false.
class DebugFlags {
    static boolean enabled;
}
