/*
 * Runnable that captures every argument for one config refresh and replays them later. When run,
 * it logs an info message under the config sync manager's tag, then passes the data sync manager,
 * feature, update batch, snapshot, id set, force flag and evaluation context to applyIfNewer, and
 * finally runs the completion callback. The callback runs only after applyIfNewer returns
 * normally, so an exception there skips it and propagates out of run.
 */
package com.apptimize;

import java.util.Set;

class ExperimentsRefreshLogTask extends NamedRunnable {
    ExperimentsRefreshLogTask(final ConfigSyncManager configSyncManager, final DataSyncManager dataSyncManager, final Feature variant, final UpdateBatch updates, final ExperimentSnapshot overrideState, final Set ids, final boolean forceUpdate, final EvaluationContext filterState, final NamedRunnable completionCallback) {
        this.configSyncManager = configSyncManager;
        this.dataSyncManager = dataSyncManager;
        this.variant = variant;
        this.updates = updates;
        this.overrideState = overrideState;
        this.ids = ids;
        this.forceUpdate = forceUpdate;
        this.filterState = filterState;
        this.completionCallback = completionCallback;
    }
    final ConfigSyncManager configSyncManager;
    final DataSyncManager dataSyncManager;
    final Feature variant;
    final UpdateBatch updates;
    final ExperimentSnapshot overrideState;
    /**
     * Raw-typed set passed straight through to applyIfNewer, which decides how its elements are
     * read.
     */
    final Set ids;
    final boolean forceUpdate;
    final EvaluationContext filterState;
    final NamedRunnable completionCallback;
    private static final String logMessage;
    static {
        // XOR-decodes the stored string
        char[] chars = "".toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            // Cycles through five keys by index modulo 5. For example, index 3 uses the case-3 key
            // and index 8 uses it again.
            switch (i % 5) {
                case 0:
                    key = 115;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 54;
                    break;
                default:
                    key = 61;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        logMessage = new String(chars).intern();
    }
    
    @Override
    public void run() {
        // Logging first means the message appears even if the refresh that follows throws.
        Logger.info(ConfigSyncManager.TAG, ExperimentsRefreshLogTask.logMessage);
        this.configSyncManager.applyIfNewer(this.dataSyncManager, this.variant, this.updates, this.overrideState, this.ids, this.forceUpdate, this.filterState);
        this.completionCallback.run();
    }
}
