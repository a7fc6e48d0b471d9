/*
 * A static boolean shared by the whole process; it starts false.
 */
package com.apptimize;

// A flag the build left in the code's branches; it stays false until a caller flips it.
class FlowToggle {
    static boolean debugFlag;
}
