/*
 * Ensures the upload queue is started, then gives processResponse the posted entries and the
 * connection they were sent on, in that order.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;

class UploadEntriesTask extends NamedRunnable {
    private final DefaultUploadQueue queue;
    private final List postedEntries;
    private final HttpURLConnection connection;

    UploadEntriesTask(final DefaultUploadQueue queue, final List postedEntries, final HttpURLConnection connection) {
        this.queue = queue;
        this.postedEntries = postedEntries;
        this.connection = connection;
    }

    @Override
    public void run() {
        queue.ensureStarted();
        queue.processResponse(postedEntries, connection);
    }
}
