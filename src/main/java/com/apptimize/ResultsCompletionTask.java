package com.apptimize;

class ResultsCompletionTask extends NamedRunnable {
    ResultsCompletionTask(final ExperimentManager experimentManager, final ResultsV3 resultsV3, final NamedRunnable completionCallback) {
        this.experimentManager = experimentManager;
        this.resultsV3 = resultsV3;
        this.completionCallback = completionCallback;
    }
    final ExperimentManager experimentManager;
    final ResultsV3 resultsV3;
    final NamedRunnable completionCallback;
    
    @Override
    public void run() {
        ExperimentManager.access$1000(this.experimentManager, this.resultsV3);
        this.completionCallback.run();
    }
}
