/*
 * Passes popup binds and unbinds to the activity view tracker. Of the activity callbacks, only
 * destruction acts.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

// With the hook engine, popups reach the visual editor: shown popups are tracked, and those still tracked when an
// activity is destroyed are dropped with it.
class BootstrapLifecycleCallback implements ActivityCallbacks, ViewBinder {
    final ActivityViewTracker tracker;

    BootstrapLifecycleCallback(ActivityViewTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void bindView(PopupView popupView, View inflatedView) {
        tracker.onViewUpdated(popupView, inflatedView);
    }

    @Override
    public void unbindView(PopupView popupView) {
        tracker.removeViewElements(popupView);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Every popup still in the tracker's states is unbound, whichever activity it was shown
        // on.
        for (PopupView popup : tracker.viewStates.keys()) {
            unbindView(popup);
        }
    }

    @Override
    public void onActivityCreated(Activity activity) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity) {
    }
}
