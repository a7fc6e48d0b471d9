/*
 * Runs once with the previous and current experiment states and the origin of the change, and logs
 * the origin's name.
 */
package com.apptimize;

// Tells the experiment manager of a new experiment state on the main thread: the enrolments it changes, then the change.
class StateChangeTask extends NamedRunnable {
    private final ConfigSyncManager manager;
    private final ExperimentState previous;
    private final ExperimentState current;
    private final ChangeOrigin origin;

    StateChangeTask(ConfigSyncManager manager, ExperimentState previous, ExperimentState current, ChangeOrigin origin) {
        this.manager = manager;
        this.previous = previous;
        this.current = current;
        this.origin = origin;
    }

    @Override
    public void run() {
        Logger.debug(ConfigSyncManager.TAG, origin.name());
        // Enrolments are reconciled first, so the dispatcher's observers already see them updated
        // when onChanged fires.
        ExperimentState.reconcileEnrollments(previous, current, manager.dispatcher);
        manager.dispatcher.onChanged();
    }
}
