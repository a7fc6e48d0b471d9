/*
 * Maps lifecycle events onto the session's suspended flag: idleness suspends the session, and any
 * resume lifts the suspension.
 */
package com.apptimize;

import android.app.Activity;

// The lifecycle callbacks that the session hands out (registerCallback): an activity resumed lifts the session's
// suspension, so it connects; the app gone idle (no activity in front) suspends it, so it disconnects.
class ConnectionCallback implements LifecycleCallbacks {
    private final SessionManager session;

    ConnectionCallback(SessionManager session) {
        this.session = session;
    }

    @Override
    public void onIdle() {
        session.setSuspended(true);
    }

    @Override
    public void onResume(Activity activity) {
        session.setSuspended(false);
    }

    /**
     * Pausing an activity leaves the session as it is; only onIdle suspends it.
     */
    @Override
    public void onPause(Activity activity) {
    }
}
