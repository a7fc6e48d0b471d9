/*
 * Keeps one final runnable, read directly by whoever runs it.
 */
package com.apptimize;

// Holds a runnable that a RunnableDelegateTask runs.
class RunnableWrapper {
    final Runnable runnable;

    RunnableWrapper(Runnable runnable) {
        this.runnable = runnable;
    }
}
