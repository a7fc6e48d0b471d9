/*
 * On an activity event, removes the popup's entry from the tracker's viewStates, then has the
 * tracker flush pending work, in that order.
 */
package com.apptimize;

import android.app.Activity;

class PopupHideCallback extends NamedActivityListener {
    final ActivityViewTracker tracker;
    final PopupView popup;

    PopupHideCallback(ActivityViewTracker tracker, PopupView popup) {
        this.tracker = tracker;
        this.popup = popup;
    }

    @Override
    public void onActivity(Activity activity) {
        tracker.viewStates.remove(popup);
        tracker.flushPending();
    }
}
