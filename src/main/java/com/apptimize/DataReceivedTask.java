/*
 * When called back with an activity, passes that activity and the stored JSON request to the
 * adapter owner's applyServerConfig.
 */
package com.apptimize;

import android.app.Activity;

import org.json.JSONObject;

// Applies view changes that the dashboard sent (a preview) on the current activity.
class DataReceivedTask extends NamedActivityListener {
    final EventAdapter adapter;
    final JSONObject request;

    DataReceivedTask(EventAdapter adapter, JSONObject request) {
        this.adapter = adapter;
        this.request = request;
    }

    @Override
    public void onActivity(Activity activity) {
        adapter.owner.applyServerConfig(activity, request);
    }
}
