/*
 * Hands an unenrollment event, with its listener, TestDefinition and reason, to
 * ExperimentManager.notifyUnenrolled when run.
 */
package com.apptimize;

class UnenrollmentNotifyTask extends NamedRunnable {
    private final ExperimentManager experimentManager;
    private final Apptimize.OnTestEnrollmentChangedListener listener;
    private final Apptimize.UnenrollmentReason reason;

    private final TestDefinition variant;

    UnenrollmentNotifyTask(ExperimentManager experimentManager, Apptimize.OnTestEnrollmentChangedListener listener, TestDefinition variant, Apptimize.UnenrollmentReason reason) {
        this.experimentManager = experimentManager;
        this.listener = listener;
        this.variant = variant;
        this.reason = reason;
    }

    @Override
    public void run() {
        // The lock object is this task, so it serializes only overlapping runs of this same
        // instance.
        synchronized (this) {
            experimentManager.notifyUnenrolled(listener, variant, reason);
        }
    }
}
