/*
 * Runs only the tracker's flush, and does nothing while the cache has no activity tracker.
 */
package com.apptimize;

// An image was loaded again on another process's request: the dashboard gets the screen with it.
class LoadCallback extends NamedRunnable {
    final ImageCache cache;

    LoadCallback(ImageCache cache) {
        this.cache = cache;
    }

    @Override
    public void run() {
        if (cache.activityTracker != null) {
            cache.activityTracker.flush();
        }
    }
}
