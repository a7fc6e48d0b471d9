/*
 * Routes a Message by its what code to an ApptimizeHandler operation owned by the service handler.
 * Codes 1 through 6 map to enroll, start, stop, pause, generic processing and refresh. Any other
 * code goes back to ServiceHandler.forwardMessage.
 */
package com.apptimize;

import android.os.Message;

class ServiceMessageDispatch extends NamedRunnable {
    private final ServiceHandler serviceHandler;
    private final Message msg;

    ServiceMessageDispatch(final ServiceHandler serviceHandler, final Message msg) {
        this.serviceHandler = serviceHandler;
        this.msg = msg;
    }

    @Override
    public void run() {
        // Read once per run; when it is false, each matched case runs its handler and returns
        // without reaching later cases.
        boolean debugFlag = DebugFlags.enabled;

        switch (msg.what) {
            case 1:
                serviceHandler.apptimizeHandler.handleEnroll(msg);
                if (!debugFlag) {
                    return;
                }
            case 2:
                serviceHandler.apptimizeHandler.handleStart(msg);
                if (!debugFlag) {
                    return;
                }
            case 3:
                serviceHandler.apptimizeHandler.handleStop(msg);
                if (!debugFlag) {
                    return;
                }
            case 4:
                serviceHandler.apptimizeHandler.handlePause(msg);
                if (!debugFlag) {
                    return;
                }
            case 5:
                serviceHandler.apptimizeHandler.processMessage(msg);
                if (!debugFlag) {
                    return;
                }
            case 6:
                // Code 6 is the only case that ignores the message itself, calling handleRefresh
                // with no argument.
                serviceHandler.apptimizeHandler.handleRefresh();
                if (!debugFlag) {
                    return;
                }
            default:
                serviceHandler.forwardMessage(msg);
        }
    }
}
