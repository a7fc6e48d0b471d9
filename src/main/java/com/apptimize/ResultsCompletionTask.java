package com.apptimize;

class ResultsCompletionTask extends NamedRunnable {
    ResultsCompletionTask(final ExperimentManager experimentManager, final UpdateBatch resultsV3, final NamedRunnable completionCallback) {
        this.experimentManager = experimentManager;
        this.resultsV3 = resultsV3;
        this.completionCallback = completionCallback;
    }
    final ExperimentManager experimentManager;
    final UpdateBatch resultsV3;
    final NamedRunnable completionCallback;
    
    @Override
    public void run() {
        this.experimentManager.setResults(this.resultsV3);
        this.completionCallback.run();
    }
}
