/*
 * Parsing goes through the client's shared JSON array reader. The name, path and label fields
 * inherited from StreamParser are filled in after the base constructor runs. A read failure gives
 * null instead of throwing.
 */
package com.apptimize;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;

// Fetches the JSON array the server keeps for an SDK key and bin type; the sync token goes along as a header.
class JsonArrayRequest extends StreamParser<JSONArray> {
    JsonArrayRequest(HttpRequestClient client, String sdkKey, String syncToken, String binType) {
        super(client, null);
        this.name = client.environment.url(sdkKey, binType);
        this.path = syncToken;
        this.label = JsonArrayRequest.class.getSimpleName();
    }

    @Override
    public JSONArray parse(InputStream inputStream) {
        try {
            return client.parseJsonArray(inputStream);
        } catch (IOException e) {
            Logger.warn(HttpRequestClient.logTag, label, e);
            // Null tells the caller that no array was read.
            return null;
        }
    }
}
