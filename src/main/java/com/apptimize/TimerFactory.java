/*
 * Each create call returns a new DelayedExecutor for the task; the factory keeps no state.
 */
package com.apptimize;

// Makes the library's one-shot timers.
class TimerFactory {
    DelayedExecutor create(Runnable task) {
        return new DelayedExecutor(task);
    }
}
