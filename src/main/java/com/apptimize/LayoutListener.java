/*
 * On every global layout pass of the observed view tree, flushes the owning ActivityViewTracker's
 * activityTracker.
 */
package com.apptimize;

import android.view.ViewTreeObserver;

class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    LayoutListener(ActivityViewTracker owner) {
        this.owner = owner;
    }

    final ActivityViewTracker owner;

    @Override
    public void onGlobalLayout() {
        owner.activityTracker.flush();
    }
}
