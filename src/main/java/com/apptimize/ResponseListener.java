/*
 * Each outcome has its own callback. Only the answered and failed ones receive the
 * HttpURLConnection, and the answered one also receives the parsed response of type T.
 */
package com.apptimize;

import java.net.HttpURLConnection;

// Hears how a request of the HTTP client ended: skipped (offline), not modified, answered, or failed.
public interface ResponseListener<T> {
    void onSkipped();

    void onNotModified();

    void onResponse(T response, HttpURLConnection connection);

    void onFailure(HttpURLConnection connection);
}
