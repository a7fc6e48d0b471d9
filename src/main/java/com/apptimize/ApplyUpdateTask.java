/*
 * Runnable that commits a processed config update to the shared DataSyncManager and then has the
 * ConfigSyncManager process it. run() compares this update's version with the variant version of
 * the latest snapshot. If a newer one is already applied, it only runs the completion callback.
 * Otherwise it stores the snapshot as latest and passes the first batch, ids, force flag, context
 * and callback on.
 */
package com.apptimize;

import java.util.Set;

// Applies a new config once the processors are done with it: unless a config of a higher version came in
// meanwhile, its snapshot becomes the shared state's latest and the config is evaluated from it.
class ApplyUpdateTask extends NamedRunnable {
    private final ConfigSyncManager manager;
    private final DataSyncManager sessionState;
    private final int version;
    private final ExperimentSnapshot snapshot;
    private final UpdateBatch firstUpdate;
    private final Set<Long> ids;
    private final boolean forceUpdate;
    private final EvaluationContext context;
    private final NamedRunnable completionCallback;

    ApplyUpdateTask(ConfigSyncManager manager, DataSyncManager sessionState, int version, ExperimentSnapshot snapshot,
                    ResponseParser config, UpdateBatch firstUpdate, Set<Long> ids, boolean forceUpdate,
                    EvaluationContext context, NamedRunnable completionCallback) {
        this.manager = manager;
        this.sessionState = sessionState;
        this.version = version;
        this.snapshot = snapshot;
        this.firstUpdate = firstUpdate;
        this.ids = ids;
        this.forceUpdate = forceUpdate;
        this.context = context;
        this.completionCallback = completionCallback;
    }

    @Override
    public void run() {
        ExperimentSnapshot latest = sessionState.getLatest();
        // The comparison is strictly greater, so an equal version is applied again. For example,
        // with latest at 7, a task at 5 skips, while one at 7 or 8 applies. A null latest always
        // applies.
        if (latest != null && latest.getVariant().getVersion() > version) {
            // The callback may be null. When set, it runs on a skip too, so the caller's
            // completion step happens whether or not the update was applied.
            if (completionCallback != null) {
                completionCallback.run();
            }
            return;
        }
        // Stored before processUpdate, so the state already holds this snapshot as latest while
        // the update is processed.
        sessionState.applyState(snapshot);
        manager.processUpdate(firstUpdate, ids, forceUpdate, context, completionCallback);
    }
}
