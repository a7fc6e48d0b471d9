package com.apptimize;

class ExperimentRunNotifier extends NamedRunnable {
    private final ExperimentManager experimentManager;
    private final Apptimize.OnExperimentRunListener onExperimentRunListenerCopy;
    private final Apptimize.OnTestRunListener onTestRunListenerCopy;
    private final Long variantId;
    private final boolean firstRun;

    ExperimentRunNotifier(final ExperimentManager experimentManager, final Apptimize.OnExperimentRunListener onExperimentRunListenerCopy, final Apptimize.OnTestRunListener onTestRunListenerCopy, final Long variantId, final boolean firstRun) {
        this.experimentManager = experimentManager;
        this.onExperimentRunListenerCopy = onExperimentRunListenerCopy;
        this.onTestRunListenerCopy = onTestRunListenerCopy;
        this.variantId = variantId;
        this.firstRun = firstRun;
    }

    @Override
    public void run() {
        synchronized (this) {
            experimentManager.notifyExperimentRun(onExperimentRunListenerCopy, onTestRunListenerCopy, variantId, firstRun);
        }
    }
}
