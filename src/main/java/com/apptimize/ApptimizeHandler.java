/*
 * Holds the run-state flags that the ServiceHandler and SessionHandler set through its handle
 * methods, and routes a message handed in directly to the ServiceHandler. The refresh and process
 * commands reach into the Bootstrap's config and experiment hub.
 */
package com.apptimize;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

// The library's command handler in one process, created by the start. Its session and service handlers take an
// Android message apart by `what` and call the command here. Start, stop, pause and background keep the library's
// run state; refresh refreshes the start's config and process has the hub process its pending config. What enroll
// and dispatch serve, the code doesn't say: they are logged. A message handed in directly (the message tasks) goes
// through the service handler's dispatch.
class ApptimizeHandler {
    static final String TAG = ApptimizeHandler.class.getSimpleName();

    final Context context;
    final Bootstrap bootstrap;
    final ServiceHandler serviceHandler;
    final SessionHandler sessionHandler;
    volatile boolean disabled;
    volatile boolean started;
    volatile boolean paused;
    volatile boolean inBackground;

    ApptimizeHandler(Bootstrap bootstrap, Looper looper) {
        this.context = bootstrap.application;
        this.bootstrap = bootstrap;
        // Both handlers are built on the same Looper, so their messages run one at a time on its
        // thread.
        this.serviceHandler = new ServiceHandler(this, looper);
        this.sessionHandler = new SessionHandler(this, looper);
    }

    void handleMessage(Message msg) {
        serviceHandler.handleMessage(msg);
    }

    void handleStart(Message msg) {
        // A start also clears paused and inBackground, so a stop followed by a start keeps none of
        // the earlier state.
        started = true;
        paused = false;
        inBackground = false;
        Logger.debug(TAG, "start");
    }

    void handleStop(Message msg) {
        // Only started changes here, so a stopped handler stays paused if it was paused.
        started = false;
        Logger.debug(TAG, "stop");
    }

    void handlePause(Message msg) {
        paused = true;
        Logger.debug(TAG, "pause");
    }

    void handleBackground() {
        inBackground = true;
        Logger.debug(TAG, "background");
    }

    void handleEnroll(Message msg) {
        Logger.debug(TAG, "enroll " + msg.getData());
    }

    void processMessage(Message msg) {
        Logger.debug(TAG, "process " + msg.getData());
        // experiments is used without a null check, so a process command needs a Bootstrap whose
        // hub exists.
        bootstrap.experiments.processPending();
    }

    void handleRefresh() {
        Logger.debug(TAG, "refresh");
        bootstrap.refreshConfig();
    }

    void dispatchMessage(Message msg) {
        Logger.debug(TAG, "dispatch " + msg.getData());
    }

    // The part that the session handler's pause/resume command (arg1 set: pause) pauses or resumes; none until set.
    volatile Syncable viewTracker;

    // Where the handler's own reports (a peer's checksum that differs from this process's) go.
    final ErrorReporter errorReporter = new ErrorReporter();
}
