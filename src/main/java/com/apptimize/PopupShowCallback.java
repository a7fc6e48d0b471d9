package com.apptimize;

import android.app.Activity;
import android.view.View;

class PopupShowCallback extends ActivityCallback2 {
    final ActivityViewTracker tracker;
    final PopupView popup;
    final View root;

    PopupShowCallback(ActivityViewTracker tracker, PopupView popup, View root) {
        this.tracker = tracker;
        this.popup = popup;
        this.root = root;
    }

    @Override
    public void onActivity(Activity activity) {
        if (tracker.isTrackingEnabled(activity)) {
            tracker.config.setElements(ActivityViewTracker.
                    getOrCreateViewState(tracker, activity, popup, root).getElements());

            ActivityViewTracker.attachLayoutListeners(tracker,
                    ActivityViewTracker.getOrCreateViewState(tracker, activity, popup, root), root);
            if (ActivityViewTracker.flag == 0) {
                return;
            }
        }
        tracker.config.setElements(ActivityViewTracker.getPopupElements(tracker, activity, popup));
        ActivityViewTracker.attachLayoutListeners(tracker, null, root);
    }
}
