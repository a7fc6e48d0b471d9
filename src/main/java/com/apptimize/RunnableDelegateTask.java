/*
 * Runnable that runs the wrapper's runnable field. The field is read when the task runs, not at
 * construction, so a later reassignment takes effect.
 */
package com.apptimize;

class RunnableDelegateTask extends NamedRunnable {
    RunnableDelegateTask(final RunnableWrapper runnableWrapper) {
        this.runnableWrapper = runnableWrapper;
    }
    final RunnableWrapper runnableWrapper;
    
    @Override
    public void run() {
        this.runnableWrapper.runnable.run();
    }
}
