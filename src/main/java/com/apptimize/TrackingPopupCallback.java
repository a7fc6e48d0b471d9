/*
 * On an activity event, gives the experiment manager the activity's elements and attaches layout
 * listeners to the activity's root view. With tracking enabled, it stops tracing and uses the
 * tracker's activity state for both steps. Otherwise it starts tracing, uses the activity's plain
 * elements, and attaches the listeners with a null state.
 */
package com.apptimize;

import android.app.Activity;

class TrackingPopupCallback extends NamedActivityListener {
    final ActivityViewTracker tracker;

    TrackingPopupCallback(ActivityViewTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onActivity(Activity activity) {

        if (tracker.isTrackingEnabled(activity)) {
            ApptimizeBootstrap.stopTracing();
            tracker.experimentManager.setElements(tracker.getActivityState(activity)
                    .getElements());

            tracker.attachLayoutListeners(tracker
                    .getActivityState(activity), ActivityUtils.getRootView(activity));
            if (ActivityViewTracker.flowGuard == 0) {
                return;
            }
        }
        ApptimizeBootstrap.startTracing();
        tracker.experimentManager.setElements(tracker.getActivityElements(activity));
        tracker.attachLayoutListeners(null, ActivityUtils.getRootView(activity));
    }
}
