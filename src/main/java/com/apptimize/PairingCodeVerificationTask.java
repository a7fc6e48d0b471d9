/*
 * run sends the request through the manager's HTTP client with this object as the listener, and
 * the reply comes back through one of four callbacks. Only onResponse with a non-null body changes
 * state. Skipped, not-modified and failed requests leave codeVerified as it was, and only a
 * failure is logged.
 */
package com.apptimize;

import java.net.HttpURLConnection;

import org.json.JSONObject;

// Asks the server, in the background, for what it keeps under the app key and the device's pairing code: an
// answer means the code was entered on the dashboard, so the manager marks the code verified (paired) and the
// app's pairing observers are told. No answer (offline, failure) leaves it unpaired.
class PairingCodeVerificationTask implements Runnable, ResponseListener<JSONObject> {
    private final PairingManager manager;

    PairingCodeVerificationTask(PairingManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // The pairing code is read when the task runs, not when it is created.
        manager.httpClient.fetchJson(manager.appKey, manager.pairingCode.get(), this);
    }

    @Override
    public void onResponse(JSONObject response, HttpURLConnection connection) {
        if (response != null) {
            manager.codeVerified.set(true);
            PairingNotifier.notifyPaired(new PairingHandler(manager));
        }
    }

    @Override
    public void onSkipped() {
    }

    @Override
    public void onNotModified() {
    }

    @Override
    public void onFailure(HttpURLConnection connection) {
        Logger.debug(PairingManager.TAG, "pairing code not verified");
    }
}
