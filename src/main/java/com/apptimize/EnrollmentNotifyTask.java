/*
 * Forwards an enrollment notification for a TestDefinition to ExperimentManager.notifyEnrolled,
 * together with the listener to call.
 */
package com.apptimize;

class EnrollmentNotifyTask extends NamedRunnable {
    private final ExperimentManager experimentManager;
    private final Apptimize.OnTestEnrollmentChangedListener listener;

    private final TestDefinition variant;

    EnrollmentNotifyTask(ExperimentManager experimentManager, Apptimize.OnTestEnrollmentChangedListener listener, TestDefinition variant) {
        this.experimentManager = experimentManager;
        this.listener = listener;
        this.variant = variant;
    }

    @Override
    public void run() {
        // The monitor is this task object, so only overlapping runs of this same instance are
        // serialized, not separate notifications.
        synchronized (this) {
            experimentManager.notifyEnrolled(listener, variant);
        }
    }
}
