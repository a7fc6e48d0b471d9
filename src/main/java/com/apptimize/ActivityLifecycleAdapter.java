/*
 * Passes activity lifecycle callbacks to one ActivityViewTracker: creation is reported to the
 * tracker as a start, resume is reported as a resume, and pause removes that activity's elements
 * from the tracker; the other callbacks do nothing.
 */
package com.apptimize;

import android.app.Activity;

/**
 * Forwards some activity lifecycle callbacks to an {@link ActivityViewTracker}.
 */
class ActivityLifecycleAdapter implements ActivityCallbacks {

    final ActivityViewTracker owner;

    ActivityLifecycleAdapter(ActivityViewTracker viewTracker) {
        owner = viewTracker;

    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity) {
        // The tracker's start handling runs on creation rather than in onActivityStarted, which is
        // left empty.
        owner.onActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        owner.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        owner.removeActivityElements(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
