/*
 * Each callback maps onto one call of the view tracker, keyed by the fragment object: detach
 * removes its elements, destroy clears them, and a new view or activity is passed on. attach is
 * the only callback that does nothing.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

/**
 * Forwards the support fragments' lifecycle, as {@link ActivityLifecycleTracker} hooks it, to an
 * {@link ActivityViewTracker}.
 */
class FragmentListener implements FragmentLifecycleListener {

    final ActivityViewTracker owner;

    FragmentListener(ActivityViewTracker viewTracker) {
        owner = viewTracker;
    }

    @Override
    public void attach(Object target) {
        // A resumed fragment changes nothing that the view tracker keeps.
    }

    @Override
    public void detach(Object target) {
        owner.removeObjectElements(target);
    }

    @Override
    public void destroy(Object target) {
        owner.clearObjectElements(target);
    }

    @Override
    public void attachView(Object target, View view) {
        owner.onViewChanged(target, view, null);
    }

    @Override
    public void attachActivity(Object target, Activity activity) {
        owner.recordVisibility(target, activity);
    }
}
