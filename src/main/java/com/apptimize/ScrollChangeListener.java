/*
 * Flushes the tracker's activityTracker on every scroll change in the view tree it is registered
 * with.
 */
package com.apptimize;

import android.view.ViewTreeObserver;

class ScrollChangeListener implements ViewTreeObserver.OnScrollChangedListener {
    final ActivityViewTracker tracker;

    ScrollChangeListener(ActivityViewTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onScrollChanged() {
        tracker.activityTracker.flush();
    }
}
