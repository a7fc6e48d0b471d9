package com.apptimize;

import java.util.Set;

class ExperimentsRefreshLogTask extends NamedRunnable {
    ExperimentsRefreshLogTask(final ConfigSyncManager configSyncManager, final DataSyncManager metaMetaDataManager, final Feature metaData, final UpdateBatch resultsV3, final ExperimentSnapshot metaMetaData, final Set variantsForced, final boolean variantsForcedShowHotfixes, final EvaluationContext filterState, final NamedRunnable completionCallback) {
        this.configSyncManager = configSyncManager;
        this.metaMetaDataManager = metaMetaDataManager;
        this.metaData = metaData;
        this.resultsV3 = resultsV3;
        this.metaMetaData = metaMetaData;
        this.variantsForced = variantsForced;
        this.variantsForcedShowHotfixes = variantsForcedShowHotfixes;
        this.filterState = filterState;
        this.completionCallback = completionCallback;
    }
    final ConfigSyncManager configSyncManager;
    final DataSyncManager metaMetaDataManager;
    final Feature metaData;
    final UpdateBatch resultsV3;
    final ExperimentSnapshot metaMetaData;
    final Set variantsForced;
    final boolean variantsForcedShowHotfixes;
    final EvaluationContext filterState;
    final NamedRunnable completionCallback;
    private static final String logMessage;
    static {
        // XOR-decodes the stored string
        char[] chars = "".toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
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
        Logger.info(ConfigSyncManager.TAG, ExperimentsRefreshLogTask.logMessage);
        this.configSyncManager.applyIfNewer(this.metaMetaDataManager, this.metaData, this.resultsV3, this.metaMetaData, this.variantsForced, this.variantsForcedShowHotfixes, this.filterState);
        this.completionCallback.run();
    }
}
