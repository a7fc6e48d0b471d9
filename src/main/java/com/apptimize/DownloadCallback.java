/*
 * Receives the outcome of a download. Success stores the bytes in a volatile field so other
 * threads see them; failure only logs a warning with the task's URL and leaves data as it was.
 */
package com.apptimize;

import java.io.IOException;

// How a DownloadRequestTask's download ended: its bytes, or the failure (logged).
class DownloadCallback {
    private static final String TAG = DownloadCallback.class.getSimpleName();

    final DownloadRequestTask task;
    volatile byte[] data;

    DownloadCallback(DownloadRequestTask task) {
        this.task = task;
    }

    void onDownloaded(byte[] data) {
        this.data = data;
    }

    void onFailed(IOException e) {
        Logger.warn(TAG, task.urlRequest.url, e);
    }
}
