/*
 * On an activity event, gives the tracker's experiment manager the elements for a popup and
 * attaches layout listeners to that popup's root view. When tracking is enabled for the activity,
 * it uses the view state that the tracker gets or creates for this activity, popup and root.
 * Otherwise it uses the plain view elements for the activity and popup, and attaches the listeners
 * with a null state.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

class PopupShowCallback extends NamedActivityListener {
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
            tracker.experimentManager.setElements(tracker.
                    getOrCreateViewState(activity, popup, root).getElements());

            tracker.attachLayoutListeners(
                    tracker.getOrCreateViewState(activity, popup, root), root);
            if (ActivityViewTracker.flowGuard == 0) {
                return;
            }
        }
        tracker.experimentManager.setElements(tracker.getViewElements(activity, popup));
        tracker.attachLayoutListeners(null, root);
    }
}
