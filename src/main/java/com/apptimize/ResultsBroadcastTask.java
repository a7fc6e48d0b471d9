/*
 * Runnable that schedules a ResultsListenersNotifyTask through GuardedTaskRunner under the config
 * sync tag. It passes itself so that task can read the manager and the update batch stored here.
 */
package com.apptimize;

class ResultsBroadcastTask extends NamedRunnable {
    ResultsBroadcastTask(final ConfigSyncManager configSyncManager, final UpdateBatch results) {
        this.configSyncManager = configSyncManager;
        this.results = results;
    }
    final ConfigSyncManager configSyncManager;
    final UpdateBatch results;
    
    @Override
    public void run() {
        GuardedTaskRunner.schedule(ConfigSyncManager.TAG, new ResultsListenersNotifyTask(this));
    }
}
