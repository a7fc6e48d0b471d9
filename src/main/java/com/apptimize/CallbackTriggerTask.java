/*
 * Runnable that passes its run call to the stored tracker's onForeground method, so that call can
 * be scheduled as a task.
 */
package com.apptimize;

class CallbackTriggerTask extends NamedRunnable {
    CallbackTriggerTask(final ActivityViewTracker tracker) {
        this.tracker = tracker;
    }
    final ActivityViewTracker tracker;
    
    @Override
    public void run() {
        this.tracker.onForeground();
    }
}
