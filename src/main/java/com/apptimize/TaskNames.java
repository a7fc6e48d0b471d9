/*
 * Returns a task's simple class name, the label that logs and thread names use for it.
 */
package com.apptimize;

// Names tasks for logs and thread names.
class TaskNames {
    static String nameOf(Object task) {
        return task.getClass().getSimpleName();
    }
}
