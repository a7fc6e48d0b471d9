/*
 * Passes an experiment-run event to ExperimentManager.notifyExperimentRun: both listener types,
 * the variant id and a first-run flag.
 */
package com.apptimize;

class ExperimentRunNotifier extends NamedRunnable {
    private final ExperimentManager experimentManager;
    private final Apptimize.OnExperimentRunListener experimentRunListener;
    private final Apptimize.OnTestRunListener testRunListener;
    /**
     * Boxed Long, handed unchanged to notifyExperimentRun.
     */
    private final Long variantId;
    private final boolean firstRun;

    ExperimentRunNotifier(final ExperimentManager experimentManager, final Apptimize.OnExperimentRunListener experimentRunListener, final Apptimize.OnTestRunListener testRunListener, final Long variantId, final boolean firstRun) {
        this.experimentManager = experimentManager;
        this.experimentRunListener = experimentRunListener;
        this.testRunListener = testRunListener;
        this.variantId = variantId;
        this.firstRun = firstRun;
    }

    @Override
    public void run() {
        // Locks on this instance, which only keeps the same task object from running twice at
        // once.
        synchronized (this) {
            experimentManager.notifyExperimentRun(experimentRunListener, testRunListener, variantId, firstRun);
        }
    }
}
