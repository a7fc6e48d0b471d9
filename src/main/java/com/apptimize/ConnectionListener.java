/*
 * Callback set around one HTTP connection: start, connect, a typed response together with its
 * connection, and stop.
 */
package com.apptimize;

import java.net.HttpURLConnection;

public interface ConnectionListener<T> {
    void onStart();

    void onConnect(HttpURLConnection connection);

    void onResponse(T response, HttpURLConnection connection);

    void onStop();
}
