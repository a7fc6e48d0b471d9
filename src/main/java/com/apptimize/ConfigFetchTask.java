/*
 * Starts a fetch through the HTTP client and turns every ResponseListener outcome except an
 * applied one into the manager's finishUpdate(false). manager is volatile and must be assigned
 * before run, because every callback dereferences it.
 */
package com.apptimize;

import java.net.HttpURLConnection;

import org.json.JSONObject;

// The config manager's fetch: asks the HTTP client for the config the server keeps under the app key and hands the
// answer, with its URL's hash, to a ResponseHandlingTask; a fetch skipped (offline), not modified or failed, and an
// answer that never reached the hub (unreadable: the task logged why), end the update unapplied.
class ConfigFetchTask extends NamedRunnable implements ResponseListener<JSONObject> {
    // The path part under which the server keeps the config.
    static final String BIN = "config";

    private final HttpRequestClient client;
    private final String appKey;
    volatile ConfigManager manager;

    ConfigFetchTask(HttpRequestClient client, String appKey) {
        this.client = client;
        this.appKey = appKey;
    }

    @Override
    public void run() {
        client.fetchJson(appKey, BIN, this);
    }

    @Override
    public void onSkipped() {
        manager.finishUpdate(false);
    }

    @Override
    public void onNotModified() {
        manager.finishUpdate(false);
    }

    @Override
    public void onResponse(JSONObject response, HttpURLConnection connection) {
        // Records the hub's handed count before handling. If handling leaves the count unchanged,
        // the response never reached the hub, and the update is closed here as not applied. For
        // example, a count of 3 before and 3 after leads to finishUpdate(false).
        int handed = manager.stateHolder.handed;
        new ResponseHandlingTask(manager, response, connection, HashUtils.hash(connection.getURL().toString())).run();
        if (manager.stateHolder.handed == handed) {
            manager.finishUpdate(false);
        }
    }

    @Override
    public void onFailure(HttpURLConnection connection) {
        manager.finishUpdate(false);
    }
}
