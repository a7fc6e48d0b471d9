/*
 * Runnable whose run only calls flush on the stored task scheduler, so the flush happens when this
 * task is executed.
 */
package com.apptimize;

class DelegateRunTask extends NamedRunnable {
    DelegateRunTask(final TaskScheduler taskScheduler) {
        this.taskScheduler = taskScheduler;
    }
    final TaskScheduler taskScheduler;
    
    @Override
    public void run() {
        this.taskScheduler.flush();
    }
}
