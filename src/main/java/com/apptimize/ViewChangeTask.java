/*
 * Gets or creates the object's ViewBinding, gives its descriptor to the experiment manager as the
 * current elements, then attaches layout listeners to the view, so the elements are set before the
 * listeners are in place.
 */
package com.apptimize;

import android.view.View;

// An object with a view (a fragment, for one) showed its view: track its tree like a popup's.
class ViewChangeTask extends NamedRunnable {
    final ActivityViewTracker tracker;
    final Object object;
    final View view;
    final Integer score;

    ViewChangeTask(ActivityViewTracker tracker, Object object, View view, Integer score) {
        this.tracker = tracker;
        this.object = object;
        this.view = view;
        this.score = score;
    }

    @Override
    public void run() {
        ViewBinding state = tracker.getOrCreateObjectState(object, view, score);
        tracker.experimentManager.setElements(state.getElements());
        tracker.attachLayoutListeners(state, view);
    }
}
