/*
 * Holds the session and, each time it is executed, has the session send the variables again.
 */
package com.apptimize;

// The session's action callback on the experiment hub: when the experiment state changed, the dashboard is sent
// the variables' current values.
class InternalRunnable implements ActionCallback {
    private final SessionManager session;

    InternalRunnable(SessionManager session) {
        this.session = session;
    }

    @Override
    public void execute() {
        session.sendVariables();
    }
}
