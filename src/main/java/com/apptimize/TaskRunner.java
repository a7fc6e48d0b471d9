/*
 * Runs by handing its task to GuardedTaskRunner.schedule under its own class name, so the guarding
 * happens there and not in this class.
 */
package com.apptimize;

// Wraps a task posted to the main thread, so that what it throws is logged and not raised there.
class TaskRunner implements Runnable {
    private final NamedRunnable task;

    TaskRunner(NamedRunnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        GuardedTaskRunner.schedule(TaskRunner.class.getSimpleName(), task);
    }
}
