/*
 * A static boolean, so it starts false and one value is shared by the whole process.
 */
package com.apptimize;

// A flag the build left in the code's loops; it stays false.
class FlagSwitch {
    static boolean enabled;
}
