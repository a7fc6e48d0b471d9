package com.apptimize;

class ResultsBroadcastTask extends NamedRunnable {
    ResultsBroadcastTask(final ConfigSyncManager configSyncManager, final UpdateBatch newResultsV3) {
        this.configSyncManager = configSyncManager;
        this.newResultsV3 = newResultsV3;
    }
    final ConfigSyncManager configSyncManager;
    final UpdateBatch newResultsV3;
    
    @Override
    public void run() {
        GuardedTaskRunner.schedule(ConfigSyncManager.TAG, new ResultsListenersNotifyTask(this));
    }
}
