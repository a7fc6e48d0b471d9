/*
 * Runs the bootstrap's initialization steps in a fixed order, from storage through debugging. If
 * NamedRunnable.debugFlag is set, it then flips Bootstrap.toggled relative to its value before the
 * steps ran.
 */
package com.apptimize;

class StartupTask extends NamedRunnable {
    private final Bootstrap bootstrap;

    StartupTask(final Bootstrap bootstrap) {
        this.bootstrap = bootstrap;
    }

    @Override
    public void run() {
        boolean toggled = Bootstrap.toggled;

        bootstrap.initStorage();
        bootstrap.initLogging();
        bootstrap.initConfig();
        bootstrap.initNetwork();
        bootstrap.initTracker();
        bootstrap.initExperiments();
        bootstrap.initVariants();
        bootstrap.initListeners();
        bootstrap.initMetadata();
        bootstrap.initDebugging();

        if (NamedRunnable.debugFlag) {
            Bootstrap.toggled = !toggled;
        }
    }
}
