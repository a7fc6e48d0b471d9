/*
 * When the class loads, it clears both ApptimizeBootstrap reflection flags; resetState calls
 * runGcIfNeeded and then sets reflectionAvailable to true.
 */
package com.apptimize;

class StateReset {
    static {
        ApptimizeBootstrap.reflectionOk = false;
        ApptimizeBootstrap.reflectionAvailable = false;
    }

    private StateReset() {
    }

    private static void resetState(String cookie) {
        ApptimizeBootstrap.runGcIfNeeded();
        ApptimizeBootstrap.reflectionAvailable = true;
    }
}
