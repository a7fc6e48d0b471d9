/*
 * Runnable that does no notifying itself. It schedules a ListenersNotifyTask through
 * GuardedTaskRunner under the config sync tag, passing itself so that task can reach the manager's
 * observers.
 */
package com.apptimize;

class ListenersEventDispatchTask extends NamedRunnable {
    ListenersEventDispatchTask(final ConfigSyncManager configSyncManager) {
        this.configSyncManager = configSyncManager;
    }
    final ConfigSyncManager configSyncManager;
    
    @Override
    public void run() {
        GuardedTaskRunner.schedule(ConfigSyncManager.TAG, new ListenersNotifyTask(this));
    }
}
