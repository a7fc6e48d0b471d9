/*
 * Bridges fetchConnection's callbacks. The connection of a successful response is stored in the
 * shared AtomicReference so the caller can read it after the call returns, and every outcome is
 * also forwarded to the optional callback.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicReference;

// fetchConnection's listener: keeps the connection that answered, for the caller, and passes each outcome on to
// the caller's listener if there is one.
class ConnectionResultListener implements ResponseListener<String> {
    final HttpRequestClient client;
    /**
     * Left untouched on skip, not-modified and failure, so it keeps whatever value the caller put
     * in it.
     */
    private final AtomicReference<HttpURLConnection> result;
    private final ResponseListener<String> callback;

    ConnectionResultListener(HttpRequestClient client, AtomicReference<HttpURLConnection> result,
                             ResponseListener<String> callback) {
        this.client = client;
        this.result = result;
        this.callback = callback;
    }

    @Override
    public void onSkipped() {
        if (callback != null) {
            callback.onSkipped();
        }
    }

    @Override
    public void onNotModified() {
        if (callback != null) {
            callback.onNotModified();
        }
    }

    @Override
    public void onResponse(String response, HttpURLConnection connection) {
        // The connection is recorded before the outcome is forwarded, so it is kept even if the
        // callback throws.
        result.set(connection);
        if (callback != null) {
            callback.onResponse(response, connection);
        }
    }

    @Override
    public void onFailure(HttpURLConnection connection) {
        if (callback != null) {
            callback.onFailure(connection);
        }
    }
}
