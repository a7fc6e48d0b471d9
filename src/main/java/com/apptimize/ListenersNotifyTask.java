/*
 * Runnable that calls onChanged on each observer of the config sync manager, reached through the
 * dispatch task that scheduled it. The abort flag is read once before the loop; when it is set,
 * only the first observer is called. An observer that throws stops the loop.
 */
package com.apptimize;

import java.util.Iterator;

class ListenersNotifyTask extends NamedRunnable {
    ListenersNotifyTask(final ListenersEventDispatchTask dispatchTask) {
        this.dispatchTask = dispatchTask;
    }
    final ListenersEventDispatchTask dispatchTask;
    
    @Override
    public void run() {
        final boolean abort = ControlFlags.abort;
        for (final Iterator iterator = this.dispatchTask.configSyncManager.observers.iterator(); iterator.hasNext();) {
            final StateObserver observer = (StateObserver) iterator.next();
            observer.onChanged();
            if (abort) {
                break;
            }
        }
    }
}
