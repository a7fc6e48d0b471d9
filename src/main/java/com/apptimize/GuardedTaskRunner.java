/*
 * schedule runs the task at once on the caller's thread, and post only calls schedule. A failure
 * is logged under the task's name; an Error is not caught.
 */
package com.apptimize;

// Runs a task on the calling thread; what the task throws is logged under the caller's tag.
class GuardedTaskRunner {

    static void schedule(String tag, NamedRunnable task) {
        try {
            task.run();
        } catch (RuntimeException e) {
            Logger.error(tag, task.getName(), e);
        }
    }

    static void post(String tag, NamedRunnable task) {
        schedule(tag, task);
    }
}
