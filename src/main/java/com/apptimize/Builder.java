/*
 * Runs for an activity: takes the hub's current state and hands all its experiments, with the view
 * tracker's top path score, to the image cache.
 */
package com.apptimize;

import android.app.Activity;

import java.util.List;

// The update that a new config or a return to the foreground starts: loads the images of the current config's
// view changes, then has ViewPopup apply them to the screens.
class Builder extends NamedActivityListener {
    final ActivityViewTracker tracker;
    final boolean foreground;

    Builder(ActivityViewTracker tracker, boolean foreground) {
        this.tracker = tracker;
        this.foreground = foreground;
    }

    @Override
    public void onActivity(Activity activity) {
        ExperimentState current = tracker.experimentManager.getState();
        // Without a state there is nothing to load or apply.
        if (current == null) {
            return;
        }
        List<ExperimentDefinition> definitions = current.getExperiments();
        tracker.imageCache.loadAll(definitions, new ViewPopup(tracker, tracker.paths.getTopScore(), definitions));
    }
}
