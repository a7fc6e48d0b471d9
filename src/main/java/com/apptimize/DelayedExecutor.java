/*
 * Runs a task once on the main thread after a delay. Each schedule call cancels the pending run
 * and starts the wait over, so only the last call's delay counts.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;

// A one-shot timer: schedule(delay) runs the task once after the delay, again from the start when scheduled again.
class DelayedExecutor {
    final Object lock = new Object();
    boolean ready;
    final Runnable task;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final FlagAndRunTask pending = new FlagAndRunTask(this);

    DelayedExecutor(Runnable task) {
        this.task = task;
    }

    void schedule(long delayMillis) {
        // The lock keeps two callers from both posting. Removing before posting leaves at most one
        // pending run: schedule(500) then schedule(200) gives a single run 200 ms after the second
        // call.
        synchronized (lock) {
            ready = false;
            handler.removeCallbacks(pending);
            handler.postDelayed(pending, delayMillis);
        }
    }
}
