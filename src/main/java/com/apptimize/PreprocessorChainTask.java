/*
 * Runnable that starts a preprocessor chain. It asks the snapshot's lifecycle to load the feature
 * and gives it a continuation built by ConfigSyncManager.createPreprocessorTask from the same
 * feature, the snapshot's preprocessors and the completion callback. When the snapshot is null,
 * the completion callback is run directly.
 */
package com.apptimize;

final class PreprocessorChainTask extends NamedRunnable {
    PreprocessorChainTask(final ListSnapshot<Lifecycle> preprocessors, final NamedRunnable completionCallback, final Feature metaData) {
        this.preprocessors = preprocessors;
        this.completionCallback = completionCallback;
        this.metaData = metaData;
    }
    final ListSnapshot<Lifecycle> preprocessors;
    final NamedRunnable completionCallback;
    final Feature metaData;
    
    @Override
    public void run() {
        if (this.preprocessors == null) {
            this.completionCallback.run();
            if (!ControlFlags.abort) {
                return;
            }
        }
        // The completion callback is not run here; it is handed to the continuation, which decides
        // when it runs.
        this.preprocessors.getLifecycle().load(this.metaData, ConfigSyncManager.createPreprocessorTask(this.metaData, this.preprocessors.getPreprocessors(), this.completionCallback));
    }
}
