/*
 * When the snapshot is null, it only runs the completion callback. Otherwise it gives the config
 * to the snapshot's lifecycle, together with a follow-up task built from the snapshot's
 * preprocessors and the callback.
 */
package com.apptimize;

// Passes a stored config through each processor in turn (loadFromCache), then runs the callback.
final class PostprocessorChainTask extends NamedRunnable {
    private final ListSnapshot<Lifecycle> processors;
    private final NamedRunnable completionCallback;
    private final Feature metaData;

    PostprocessorChainTask(ListSnapshot<Lifecycle> processors, NamedRunnable completionCallback, Feature metaData) {
        this.processors = processors;
        this.completionCallback = completionCallback;
        this.metaData = metaData;
    }

    @Override
    public void run() {
        // With no snapshot, nothing is loaded, but the callback still runs so the caller's chain
        // continues.
        if (processors == null) {
            completionCallback.run();
            return;
        }
        processors.getLifecycle().loadFromCache(metaData,
                ConfigSyncManager.createPostprocessorTask(metaData, processors.getPreprocessors(), completionCallback));
    }
}
