package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;

class UploadEntriesTask extends NamedRunnable {
    private final DefaultUploadQueue queue;
    private final List postedEntries;
    private final HttpURLConnection httpURLConnection;

    UploadEntriesTask(final DefaultUploadQueue queue, final List postedEntries, final HttpURLConnection httpURLConnection) {
        this.queue = queue;
        this.postedEntries = postedEntries;
        this.httpURLConnection = httpURLConnection;
    }

    @Override
    public void run() {
        queue.ensureStarted();
        queue.processResponse(postedEntries, httpURLConnection);
    }
}
