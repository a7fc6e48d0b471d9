package com.apptimize;

// The ForegroundTracker's timer task: the app goes to the background if no activity started meanwhile.
class ActivityHandler2 implements Runnable {
    final ForegroundTracker tracker;

    ActivityHandler2(ForegroundTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        tracker.completeClose();
    }
}
