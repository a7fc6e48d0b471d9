/*
 * Re-submits its captured Message to ApptimizeHandler.handleMessage each time it runs; it holds no
 * state beyond the handler and the message.
 */
package com.apptimize;

import android.os.Message;

class RetryMessageTask extends NamedRunnable {
    private final Message msg;
    private final ApptimizeHandler apptimizeHandler;

    RetryMessageTask(ApptimizeHandler apptimizeHandler, final Message msg) {
        this.apptimizeHandler = apptimizeHandler;
        this.msg = msg;
    }

    @Override
    public void run() {
        apptimizeHandler.handleMessage(msg);
    }
}
