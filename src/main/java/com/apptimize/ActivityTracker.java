/*
 * Sends snapshots of the current screen's view tree to the dashboard session and requests images
 * by URI. flush() queues a TrackerActivityCallback holding this tracker on the TaskExecutor.
 * handleActivity builds a message with the current config id and the collected views and queues it
 * on the session. The volatile sending flag gates flush: an error or a cancel clears it, and a
 * response or an applied config sets it and flushes again, so each answer from the dashboard leads
 * to the next send.
 */
package com.apptimize;

import android.app.Activity;

import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;

// The visual editor's link to the dashboard session: sends the current screen's view tree (with the id of the
// config the dashboard last sent), asks for the images of view changes, and stops sending when the session
// errs or is cancelled.
class ActivityTracker {
    private static final String TAG = ActivityTracker.class.getSimpleName();

    final ActivityViewTracker tracker;
    private final SessionManager session;
    private final ApptimizeSettings settings;
    private final TaskExecutor executor;
    /**
     * Null until the first updateId. Each screen message carries whatever value is current when it
     * is built.
     */
    private volatile String configId;
    /**
     * Starts true, so the first flush sends without waiting for any response.
     */
    private volatile boolean sending = true;

    ActivityTracker(ActivityViewTracker tracker, SessionManager session, ApptimizeSettings settings,
                    TaskExecutor executor) {
        this.tracker = tracker;
        this.session = session;
        this.settings = settings;
        this.executor = executor;
    }

    void updateId(String configId) {
        this.configId = configId;
    }

    // Sends the current screen to the dashboard, once there is a current activity.
    void flush() {
        // A null session means there is no dashboard link, and nothing is queued. The enabled
        // setting is read at flush time, so turning it off stops sends without clearing sending.
        if (session != null && sending && settings.isEnabled()) {
            executor.enqueue(new TrackerActivityCallback(this));
        }
    }

    void handleActivity(Activity activity) {
        try {
            session.enqueue(new JSONObject().put("id", configId).put("views", tracker.collectViewJson(activity)));
        } catch (JSONException e) {
            // The failure is logged and only this screen is skipped; sending stays on.
            Logger.warn(TAG, "Screen not sent", e);
        }
    }

    void requestImage(URI uri) {
        // Image requests ignore sending and the enabled setting. Only a missing session stops
        // them.
        if (session == null) {
            return;
        }
        try {
            session.enqueue(new JSONObject().put("image", uri.toString()));
        } catch (JSONException e) {
            Logger.warn(TAG, "Image not requested: " + uri, e);
        }
    }

    // The dashboard's settings for the screens it is sent: sending goes on.
    void apply(JSONObject config) {
        // The config's contents aren't read; it only restarts sending, as a response does.
        handleResponse(config);
    }

    void handleResponse(JSONObject response) {
        sending = true;
        flush();
    }

    void handleError() {
        sending = false;
    }

    void handleCancel() {
        sending = false;
    }

    void handleComplete() {
        // Completion flushes without setting sending, so after an error or a cancel nothing more
        // goes out.
        flush();
    }
}
