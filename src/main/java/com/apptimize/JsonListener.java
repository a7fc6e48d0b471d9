/*
 * Callbacks receiving a JSONObject per success, warning, error, progress, data or response event;
 * completion and cancellation carry none.
 */
package com.apptimize;

import org.json.JSONObject;

public interface JsonListener {
    void onSuccess(JSONObject json);

    void onWarning(JSONObject json);

    void onError(JSONObject json);

    void onComplete();

    void onProgress(JSONObject json);

    void onDataReceived(JSONObject json);

    void onResponse(JSONObject json);

    void onCancel();
}
