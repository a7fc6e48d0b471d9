/*
 * Runnable that hands a listener list, fixed at construction, to the experiment manager's
 * notifyProcessed method. Listeners added after the task is built are not part of this run.
 */
package com.apptimize;

import java.util.List;

class ExperimentsListenersDispatchTask extends NamedRunnable {
    ExperimentsListenersDispatchTask(final ExperimentManager experimentManager, final List onExperimentsProcessedListenersCopy) {
        this.experimentManager = experimentManager;
        this.onExperimentsProcessedListenersCopy = onExperimentsProcessedListenersCopy;
    }
    final ExperimentManager experimentManager;
    final List onExperimentsProcessedListenersCopy;
    
    @Override
    public void run() {
        // The monitor is this task instance, so it only serializes concurrent runs of this same
        // object, not other tasks or the manager.
        synchronized (this) {
            this.experimentManager.notifyProcessed(this.onExperimentsProcessedListenersCopy);
        }
    }
}
