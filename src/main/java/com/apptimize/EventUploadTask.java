/*
 * A named task that only calls the queue's upload when run, so the upload can be posted to an
 * executor.
 */
package com.apptimize;

// The upload queue's upload step, posted on its thread after each request (see DefaultUploadQueue.upload).
class EventUploadTask extends NamedRunnable {
    private final DefaultUploadQueue queue;

    EventUploadTask(final DefaultUploadQueue queue) {
        this.queue = queue;
    }

    @Override
    public void run() {
        queue.upload();
    }
}
