/*
 * Delivers its captured Message to ApptimizeHandler.handleMessage on the thread that executes the
 * task, with no checks of its own.
 */
package com.apptimize;

import android.os.Message;

class QueuedMessageTask extends NamedRunnable {
    private final ApptimizeHandler apptimizeHandler;
    private final Message msg;

    QueuedMessageTask(final ApptimizeHandler apptimizeHandler, final Message msg) {
        this.apptimizeHandler = apptimizeHandler;
        this.msg = msg;
    }

    @Override
    public void run() {
        apptimizeHandler.handleMessage(msg);
    }
}
