/*
 * Routes listener callbacks to an ActivityViewTracker. Responses, errors and cancels go straight
 * to its activityTracker, while warnings and received data are wrapped as tasks and handed to its
 * executor. Progress data goes to its imageCache, and success or completion asks the tracker for a
 * refresh.
 */
package com.apptimize;

import org.json.JSONObject;

/**
 * Passes the events of a listener on to the session manager of an ActivityViewTracker.
 */
class EventAdapter implements JsonListener {

    final ActivityViewTracker owner;

    EventAdapter(ActivityViewTracker owner) {
        this.owner = owner;
    }

    public void onResponse(JSONObject response) {

        owner.activityTracker.handleResponse(response);
    }

    public void onError(JSONObject errorInfo) {

        owner.activityTracker.handleError();
    }

    public void onCancel() {

        owner.activityTracker.handleCancel();
    }

    public void onWarning(final JSONObject data) {
        
        // Warnings go through executor.post, but received data goes through executor.enqueue; the
        // two are different executor calls.
        owner.executor.post(new WarningTask(this, data));
    }

    public void onDataReceived(final JSONObject request) {
        
        owner.executor.enqueue(new DataReceivedTask(this, request));
    }

    @Override
    public void onSuccess(JSONObject data) {

        owner.requestRefresh();
    }

    @Override
    public void onProgress(JSONObject data) {

        owner.imageCache.onImageData(data);
    }

    @Override
    public void onComplete() {

        // Unlike onSuccess, completion also notifies activityTracker, and it does so after
        // requesting the refresh.
        owner.requestRefresh();
        owner.activityTracker.handleComplete();
    }
}
