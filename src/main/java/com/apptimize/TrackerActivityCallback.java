/*
 * Passes each activity event straight to the ActivityTracker's handleActivity, with no filtering
 * and no extra state.
 */
package com.apptimize;

import android.app.Activity;

class TrackerActivityCallback extends NamedActivityListener {
    final ActivityTracker tracker;

    TrackerActivityCallback(ActivityTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onActivity(Activity activity) {
        this.tracker.handleActivity(activity);
    }
}
