package com.apptimize;

// Flags the build left in the code's loops and branches; they stay false.
class BuildFlags {
    static boolean active;
    static boolean controlFlag;
    static boolean eventLogEnabled;
    static boolean flowFlag;
}
