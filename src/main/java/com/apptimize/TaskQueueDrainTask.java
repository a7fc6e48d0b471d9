/*
 * Runnable that calls execute on each action callback of the experiment manager, reached through
 * the dispatch task that scheduled it, in iteration order. The callbacks are only iterated, not
 * removed. When the abort flag is set before the loop, only the first callback executes.
 */
package com.apptimize;

import java.util.Iterator;

class TaskQueueDrainTask extends NamedRunnable {
    TaskQueueDrainTask(final ProcessorDispatchTask dispatchTask) {
        this.dispatchTask = dispatchTask;
    }
    final ProcessorDispatchTask dispatchTask;
    
    @Override
    public void run() {
        final boolean abort = ControlFlags.abort;
        for (final Iterator iterator = this.dispatchTask.experimentManager.actionCallbacks.iterator(); iterator.hasNext();) {
            final ActionCallback actionCallback = (ActionCallback) iterator.next();
            actionCallback.execute();
            if (abort) {
                break;
            }
        }
    }
}
