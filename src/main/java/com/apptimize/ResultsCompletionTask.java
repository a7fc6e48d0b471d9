/*
 * Runnable that stores the update batch on the experiment manager through setResults and then runs
 * the completion callback. The callback therefore sees the results already set, and it is skipped
 * if setResults throws.
 */
package com.apptimize;

class ResultsCompletionTask extends NamedRunnable {
    ResultsCompletionTask(final ExperimentManager experimentManager, final UpdateBatch results, final NamedRunnable completionCallback) {
        this.experimentManager = experimentManager;
        this.results = results;
        this.completionCallback = completionCallback;
    }
    final ExperimentManager experimentManager;
    final UpdateBatch results;
    final NamedRunnable completionCallback;
    
    @Override
    public void run() {
        this.experimentManager.setResults(this.results);
        this.completionCallback.run();
    }
}
