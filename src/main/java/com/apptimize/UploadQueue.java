/*
 * Declares the queue's operations without an implementation: keys and requests go in through
 * enqueueKey and enqueue, events go out through writeEvents onto an HttpURLConnection, and the
 * rest switch or filter the upload.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

// Where EventSender's requests wait to be uploaded, and the switches of that upload.
interface UploadQueue {
    void enqueueKey(String key);

    void pause();

    void resume();

    void start();

    void stop();

    void setFilters(Set<EventFilter> filters);

    void writeEvents(List<JSONObject> events, HttpURLConnection connection);

    void enqueue(ApiRequest<?, ?> request, RequestType type);

    boolean isDisabled();
}
