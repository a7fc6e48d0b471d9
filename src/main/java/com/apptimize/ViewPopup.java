/*
 * run applies nothing itself: it queues a StyleApplyCallback built from this task on the tracker's
 * executor, so the callback gets this version and these styles. Both fields are final, fixed when
 * the task is made.
 */
package com.apptimize;

import java.util.List;

// Runs when the images of a set of view changes are loaded: has StyleApplyCallback apply them on the current
// activity, unless another set came since the version of the view paths it started at.
class ViewPopup extends NamedRunnable {
    final ActivityViewTracker tracker;
    final Integer styleVersion;
    final List<ExperimentDefinition> styles;

    ViewPopup(ActivityViewTracker tracker, Integer styleVersion, List<ExperimentDefinition> styles) {
        this.tracker = tracker;
        this.styleVersion = styleVersion;
        this.styles = styles;
    }

    @Override
    public void run() {
        tracker.executor.enqueue(new StyleApplyCallback(this));
    }
}
