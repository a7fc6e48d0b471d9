/*
 * Adapter that passes only the start and stop of each activity on to its ForegroundTracker. The
 * other lifecycle callbacks are left empty, so the tracker sees those two events alone.
 */
package com.apptimize;

import android.app.Activity;

// Hands the starts and stops of activities to a ForegroundTracker.
class ActivityCallback implements ActivityCallbacks {
    final ForegroundTracker tracker;

    ActivityCallback(ForegroundTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        tracker.activityStarted(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        tracker.activityStopped(activity);
    }

    /**
     * The remaining callbacks do nothing, because the tracker needs only starts and stops.
     */
    @Override
    public void onActivityCreated(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
