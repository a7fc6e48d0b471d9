package com.apptimize;

// Flags the build left in the code's loops and branches; they stay false.
class BuildFlags2 {
    static boolean debugDescriptions;
    static boolean recordBindings;
    static boolean useBaseDirectory;

    // A rollout state the build presets; UNSET leaves it to the stored one and the user's bucket.
    static RolloutState rolloutState = RolloutState.UNSET;
}
