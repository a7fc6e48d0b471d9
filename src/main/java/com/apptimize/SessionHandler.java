/*
 * Takes session-command messages on the given looper and wraps each in a SessionMessageDispatch,
 * which runs through GuardedTaskRunner under this class's tag. A dispatch that finds no command of
 * its own calls back forwardMessage.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

// The Android handler for the library's session commands: each message is taken apart by `what` in a
// SessionMessageDispatch (run so that what it throws is logged) and reaches the ApptimizeHandler.
class SessionHandler extends Handler {
    static final String TAG = SessionHandler.class.getSimpleName();
    final ApptimizeHandler apptimizeHandler;

    SessionHandler(ApptimizeHandler apptimizeHandler, Looper looper) {
        super(looper);
        this.apptimizeHandler = apptimizeHandler;
    }

    @Override
    public void handleMessage(Message msg) {
        // The dispatch is given this handler, so it can reach apptimizeHandler or fall back to
        // forwardMessage.
        GuardedTaskRunner.schedule(TAG, new SessionMessageDispatch(this, msg));
    }

    // A message of no command of this handler: the plain handler's own handling.
    void forwardMessage(Message msg) {
        super.handleMessage(msg);
    }
}
