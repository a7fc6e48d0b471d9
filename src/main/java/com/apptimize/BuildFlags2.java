package com.apptimize;

// Flags the build left in the code's loops and branches; they stay false.
class BuildFlags2 {
    static boolean debugDescriptions;
    static boolean recordBindings;
    static boolean rolloutState;
    static boolean useBaseDirectory;
}
