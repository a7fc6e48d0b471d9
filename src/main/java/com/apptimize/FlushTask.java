/*
 * Catching matters here: an exception escaping run would end the Timer's thread and every task on
 * it. An Error is not caught.
 */
package com.apptimize;

import java.util.TimerTask;

// The debug trace's timer task: flushes the trace once a second; a fault is logged and the timer goes on.
class FlushTask extends TimerTask {
    @Override
    public void run() {
        try {
            EventLog.flush();
        } catch (RuntimeException e) {
            Logger.error(EventLog.TAG, FlushTask.class.getSimpleName(), e);
        }
    }
}
