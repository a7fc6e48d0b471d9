/*
 * Runnable that sets the delayed executor's ready flag under its lock, then runs the executor's
 * task after releasing the lock. The task therefore never runs while holding that lock.
 */
package com.apptimize;

class FlagAndRunTask extends NamedRunnable {
    FlagAndRunTask(final DelayedExecutor delayedExecutor) {
        this.delayedExecutor = delayedExecutor;
    }
    final DelayedExecutor delayedExecutor;
    
    @Override
    public void run() {
        synchronized (this.delayedExecutor.lock) {
            this.delayedExecutor.ready = true;
        }
        this.delayedExecutor.task.run();
    }
}
