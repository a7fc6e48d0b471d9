/*
 * Runnable that passes the config sync manager's isActive value and the stored update batch to
 * each observer's onResults. isActive is called again for each observer, so observers can see
 * different values if it changes during the loop. When the abort flag is set before the loop, only
 * the first observer is called.
 */
package com.apptimize;

import java.util.Iterator;

class ResultsListenersNotifyTask extends NamedRunnable {
    ResultsListenersNotifyTask(final ResultsBroadcastTask resultsTask) {
        this.resultsTask = resultsTask;
    }
    final ResultsBroadcastTask resultsTask;
    
    @Override
    public void run() {
        final boolean abort = ControlFlags.abort;
        for (final Iterator iterator = this.resultsTask.configSyncManager.observers.iterator(); iterator.hasNext();) {
            final StateObserver resultsObserver = (StateObserver) iterator.next();
            resultsObserver.onResults(this.resultsTask.configSyncManager.isActive(), this.resultsTask.results);
            if (abort) {
                break;
            }
        }
    }
}
