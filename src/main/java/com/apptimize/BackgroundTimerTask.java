/*
 * Runnable that only calls ForegroundTracker.completeClose. Whether an activity started meanwhile
 * is for the tracker to check.
 */
package com.apptimize;

// The ForegroundTracker's timer task: the app goes to the background if no activity started meanwhile.
class BackgroundTimerTask implements Runnable {
    final ForegroundTracker tracker;

    BackgroundTimerTask(ForegroundTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        tracker.completeClose();
    }
}
