/*
 * Splits work between the caller's thread and a private looper thread. enqueue drops tracked
 * events that are missing from the whitelist, stamps the user id, and adds the JSON to the owner's
 * DatabaseLock buffer. It then flushes the buffer at once or posts a flush, and always posts an
 * upload step after that. The upload step sends the stored events in one request and gives the
 * answer to the owner. ready, paused, userId and whitelist are volatile because they are read
 * outside any lock.
 */
package com.apptimize;

import android.os.Handler;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// EventSender's upload queue. Requests are written to the local store at once when they are immediate (and the
// queue is not paused), else behind them on the queue's own looper thread (PersisterFlushTask); each request is then
// followed there by the upload step. The user id, the whitelist of event sources, readiness and the answers to
// uploads are handled in order on that thread too. Until start() has run, the queue is disabled and takes no requests.
class DefaultUploadQueue implements UploadQueue {
    static final String TAG = DefaultUploadQueue.class.getSimpleName();

    final EventSender owner;
    private final LooperThread thread;
    private Handler handler;
    private volatile boolean ready;
    private volatile boolean paused;
    private volatile String userId;
    private volatile Set<?> whitelist;

    DefaultUploadQueue(EventSender owner) {
        this.owner = owner;
        this.thread = new LooperThread(this);
    }

    // Starts the queue's thread the first time it is needed.
    synchronized void ensureStarted() {
        if (handler == null) {
            thread.setDaemon(true);
            thread.start();
            handler = new Handler(thread.getLooper());
        }
    }

    private void post(NamedRunnable task) {
        ensureStarted();
        handler.post(new TaskRunner(task));
    }

    void setReady(boolean ready) {
        this.ready = ready;
    }

    void setUserId(String userId) {
        this.userId = userId;
    }

    void applyWhitelist(Set<?> whitelist) {
        this.whitelist = whitelist;
    }

    // The upload step, after the write-behind: while the queue is ready and events are pending, the stored events
    // are loaded (the pending ones written first) and posted, and the connection that answered goes back to the
    // queue (null when none did). The upload goes to the empty path.
    void upload() {
        // Returns early unless the queue is ready and the owner reports pending events, so an
        // upload step posted after stop() does nothing.
        if (isDisabled() || !owner.hasPendingEvents()) {
            return;
        }
        List<JSONObject> events = owner.loadPendingEvents();
        // Sends all the loaded events as one JSON array body, with no listener. The returned
        // connection, which may be null, is handed with the events to the owner's writeEvents.
        HttpURLConnection connection = owner.uploadClient.fetchConnection("", new JSONArray(events).toString(), null);
        owner.writeEvents(events, connection);
    }

    // The answer to an upload of these events: unless the server took them, they go back to the store.
    void processResponse(List<JSONObject> events, HttpURLConnection connection) {
        int code;
        try {
            // A missing connection and a failure to read the code both become -1. For example, a
            // 500 answer or -1 keeps the events, and only 200 lets them go.
            code = connection == null ? -1 : connection.getResponseCode();
        } catch (IOException e) {
            code = -1;
        }
        if (code == HttpURLConnection.HTTP_OK) {
            return;
        }
        Logger.warn(TAG, events.size() + " events kept for the next upload, response " + code);
        // The events go back into the in-memory buffer under its lock, so the next flush writes
        // them to the store again.
        synchronized (owner.databaseLock) {
            for (JSONObject event : events) {
                owner.databaseLock.add(event);
            }
        }
    }

    @Override
    public void enqueueKey(String key) {
        post(new UserIdSyncTask(this, key));
    }

    @Override
    public void pause() {
        paused = true;
    }

    @Override
    public void resume() {
        paused = false;
    }

    @Override
    public void start() {
        // Run here, not posted: it starts the queue's thread itself, and requests sent right after start() are taken.
        GuardedTaskRunner.schedule(TAG, new UploadEnabledTask(this));
    }

    @Override
    public void stop() {
        ready = false;
    }

    @Override
    public void setFilters(Set<EventFilter> filters) {
        post(new WhitelistApplier(this, filters));
    }

    @Override
    public void writeEvents(List<JSONObject> events, HttpURLConnection connection) {
        post(new UploadEntriesTask(this, events, connection));
    }

    @Override
    public void enqueue(ApiRequest<?, ?> request, RequestType type) {
        Set<?> allowed = whitelist;
        // When a whitelist is set, a tracked event whose filter is not in it is dropped before any
        // JSON is built; with no whitelist, every request is taken.
        if (allowed != null && request instanceof TrackEventRequest
                && !allowed.contains(((TrackEventRequest) request).getFilter())) {
            return;
        }
        JSONObject json;
        try {
            json = request.toJson();
            if (userId != null) {
                json.put("userId", userId);
            }
        } catch (JSONException e) {
            Logger.error(TAG, request.context.name, e);
            return;
        }
        // An immediate request is written at once only while the queue is not paused. For example,
        // an IMMEDIATE request made during a pause waits for PersisterFlushTask like any other
        // request.
        boolean now = type == RequestType.IMMEDIATE && !paused;
        // The add and the flush happen under one lock, so a concurrent flush or processResponse
        // cannot interleave with them.
        synchronized (owner.databaseLock) {
            owner.databaseLock.add(json);
            if (now) {
                owner.databaseLock.flush();
            }
        }
        if (!now) {
            post(new PersisterFlushTask(owner.apptimizeContext, owner.databaseLock));
        }
        // Posted after the flush task, so on the looper the write-behind always runs before this
        // upload step.
        post(new EventUploadTask(this));
    }

    @Override
    public boolean isDisabled() {
        return !ready;
    }
}
