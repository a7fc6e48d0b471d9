/*
 * When run, passes its data to applyConfig on the adapter's owner, on whichever thread runs the
 * task; both fields are fixed at construction.
 */
package com.apptimize;

import org.json.JSONObject;

// Hands settings that the dashboard sent to the visual editor's dashboard link.
class WarningTask extends NamedRunnable {
    final EventAdapter adapter;
    final JSONObject data;

    WarningTask(EventAdapter adapter, JSONObject data) {
        this.adapter = adapter;
        this.data = data;
    }

    @Override
    public void run() {
        adapter.owner.applyConfig(data);
    }
}
