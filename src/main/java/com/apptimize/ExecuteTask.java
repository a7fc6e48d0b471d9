/*
 * Running it hands the task to GuardedTaskRunner.schedule with AsyncRunner's tag, rather than
 * calling the task directly.
 */
package com.apptimize;

// Runs one task of an AsyncRunner on its pool and logs what the task throws.
class ExecuteTask implements Runnable {
    private final AsyncRunner runner;
    private final NamedRunnable task;

    ExecuteTask(AsyncRunner runner, NamedRunnable task) {
        this.runner = runner;
        this.task = task;
    }

    @Override
    public void run() {
        GuardedTaskRunner.schedule(AsyncRunner.TAG, task);
    }
}
