package com.apptimize;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

// The library's command handler in one process. Its session and service handlers take an Android message apart
// by `what` and call the command here. Start, stop, pause and background keep the library's run state; the
// commands that act on the library's data (enroll, process, refresh, dispatch) are logged here until the parts
// that serve them are joined. A message handed in directly (the message tasks) goes through the service
// handler's dispatch.
class ApptimizeHandler {
    static final String TAG = ApptimizeHandler.class.getSimpleName();

    final Context context;
    final ServiceHandler serviceHandler;
    volatile boolean disabled;
    volatile boolean started;
    volatile boolean paused;
    volatile boolean inBackground;

    ApptimizeHandler(Context context, Looper looper) {
        this.context = context;
        this.serviceHandler = new ServiceHandler(this, looper);
    }

    void handleMessage(Message msg) {
        serviceHandler.handleMessage(msg);
    }

    void handleStart(Message msg) {
        started = true;
        paused = false;
        inBackground = false;
        Logger.debug(TAG, "start");
    }

    void handleStop(Message msg) {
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
    }

    void handleRefresh() {
        Logger.debug(TAG, "refresh");
    }

    void dispatchMessage(Message msg) {
        Logger.debug(TAG, "dispatch " + msg.getData());
    }

    // The part that the session handler's pause/resume command (arg1 set: pause) pauses or resumes; none until set.
    volatile Syncable viewTracker;

    // Where the handler's own reports (a peer's checksum that differs from this process's) go.
    final ErrorReporter dispatcher = new ErrorReporter();
}
