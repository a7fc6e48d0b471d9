package com.apptimize;

import android.app.Activity;

class TrackingPopupCallback extends ActivityCallback2 {
    final ActivityViewTracker tracker;

    TrackingPopupCallback(ActivityViewTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onActivity(Activity activity) {

        if (tracker.isTrackingEnabled(activity)) {
            ApptimizeBootstrap.stopTracing();
            tracker.config.setElements(tracker.getActivityState(activity)
                    .getElements());

            ActivityViewTracker.attachLayoutListeners(tracker, tracker
                    .getActivityState(activity), ActivityUtils.getRootView(activity));
            if (ActivityViewTracker.flag == 0) {
                return;
            }
        }
        ApptimizeBootstrap.startTracing();
        tracker.config.setElements(tracker.getActivityElements(activity));
        ActivityViewTracker.attachLayoutListeners(tracker, null, ActivityUtils.getRootView(activity));
    }
}
