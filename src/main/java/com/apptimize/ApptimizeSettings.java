/*
 * One volatile enabled flag, true from construction and readable across threads.
 */
package com.apptimize;

// The library's run-time settings: whether it is enabled (it is until it is turned off).
class ApptimizeSettings {
    private volatile boolean enabled = true;

    boolean isEnabled() {
        return enabled;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
