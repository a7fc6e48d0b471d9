/*
 * Routes a session Message by its what code to ApptimizeHandler: start, dispatch, background, a
 * view tracker pause or resume, or disabling the SDK. Unrecognized codes are passed to
 * SessionHandler.forwardMessage.
 */
package com.apptimize;

import android.os.Message;

class SessionMessageDispatch extends NamedRunnable {
    private final SessionHandler sessionHandler;
    private final Message msg;

    SessionMessageDispatch(final SessionHandler sessionHandler, final Message msg) {
        this.sessionHandler = sessionHandler;
        this.msg = msg;
    }

    @Override
    public void run() {
        boolean debugFlag = DebugFlags.enabled;

        switch (msg.what) {
            case 1:
                sessionHandler.apptimizeHandler.handleStart(msg);
                if (!debugFlag) {
                    return;
                }
            case 2:
                sessionHandler.apptimizeHandler.dispatchMessage(msg);
                if (!debugFlag) {
                    return;
                }
            case 4:
                sessionHandler.apptimizeHandler.handleBackground();
                if (!debugFlag) {
                    return;
                }
            case 3:
                // Without a view tracker, code 3 returns at once, with no pause, resume or
                // forwarding.
                if (sessionHandler.apptimizeHandler.viewTracker == null) {
                    return;
                }

                // arg1 selects the direction: nonzero pauses and zero resumes; for example, arg1 =
                // 1 calls onPause and returns when the debug flag is off.
                if (msg.arg1 != 0) {
                    sessionHandler.apptimizeHandler.viewTracker.onPause();
                    if (!debugFlag) {
                        return;
                    }
                }

                sessionHandler.apptimizeHandler.viewTracker.onResume();
                if (!debugFlag) {
                    return;
                }
            case 5:
                // The handler's disabled field is set before Apptimize.disable() is called.
                sessionHandler.apptimizeHandler.disabled = true;
                Apptimize.disable();
                if (!debugFlag) {
                    return;
                }
            default:
                sessionHandler.forwardMessage(msg);
        }
    }
}
