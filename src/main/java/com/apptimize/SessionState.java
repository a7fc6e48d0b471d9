/*
 * Pairs a session runnable with an active flag that starts false; the flag is volatile, so updates
 * are visible across threads without locking.
 */
package com.apptimize;

class SessionState {
    public NamedRunnable session;
    public volatile boolean active = false;

    SessionState(NamedRunnable session) {
        this.session = session;
    }
}
