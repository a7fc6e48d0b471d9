/*
 * Each stage pairs a stored number with a share, read back through getValue and getFraction; UNSET
 * alone has a negative number.
 */
package com.apptimize;

// The stage of the staged rollout a device is in, with the number it is stored and reported as, and the share
// of users a bucketed stage takes (the code gives the shares no source; these are this build's).
enum RolloutState {
    UNSET(-1, 0.0),
    DEFAULT(0, 0.0),
    ACTIVE(1, 0.5),
    ENABLED(2, 0.25),
    EXCLUDED(3, 0.0),
    RESTRICTED(4, 0.1);

    private final int value;
    private final double fraction;

    RolloutState(int value, double fraction) {
        this.value = value;
        this.fraction = fraction;
    }

    int getValue() {
        return value;
    }

    double getFraction() {
        return fraction;
    }
}
