/*
 * Holds static switches that other classes read. Each boolean starts false, and the rollout state
 * starts at UNSET.
 */
package com.apptimize;

// Flags the build left in the code's loops and branches; they stay false.
class BuildFlags {
    static boolean active;
    static boolean controlFlag;
    static boolean eventLogEnabled;
    static boolean flowFlag;
    static boolean debugDescriptions;
    static boolean recordBindings;
    static boolean useBaseDirectory;

    // A rollout state the build presets; UNSET leaves it to the stored one and the user's bucket.
    static RolloutState rolloutState = RolloutState.UNSET;
}
