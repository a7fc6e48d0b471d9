/*
 * Ensures the upload queue is started first, then marks it ready.
 */
package com.apptimize;

class UploadEnabledTask extends NamedRunnable {
    private final DefaultUploadQueue queue;

    UploadEnabledTask(final DefaultUploadQueue queue) {
        this.queue = queue;
    }

    @Override
    public void run() {
        queue.ensureStarted();

        queue.setReady(true);
    }
}
