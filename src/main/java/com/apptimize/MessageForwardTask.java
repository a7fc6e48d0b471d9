/*
 * Hands the stored Android Message to ApptimizeHandler.handleMessage when run, without inspecting
 * or changing it.
 */
package com.apptimize;

import android.os.Message;

class MessageForwardTask extends NamedRunnable {
    private final ApptimizeHandler apptimizeHandler;
    private final Message msg;

    MessageForwardTask(final ApptimizeHandler apptimizeHandler, final Message msg) {
        this.apptimizeHandler = apptimizeHandler;
        this.msg = msg;
    }

    @Override
    public void run() {
        apptimizeHandler.handleMessage(msg);
    }
}
