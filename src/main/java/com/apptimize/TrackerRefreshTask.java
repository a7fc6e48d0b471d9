/*
 * Flushes the experiment tracker's reporter when settings are enabled; a null reporter or disabled
 * settings make the run a no-op.
 */
package com.apptimize;

class TrackerRefreshTask extends NamedRunnable {
    private final ExperimentTracker experimentTracker;
    private final SdkContext env;

    TrackerRefreshTask(ExperimentTracker experimentTracker, SdkContext env) {
        this.experimentTracker = experimentTracker;
        this.env = env;
    }

    @Override
    public void run() {
        if (!env.getSettings().isEnabled()) {
            return;
        }
        if (experimentTracker.reporter != null) {
            experimentTracker.reporter.flush();
        }
    }
}
