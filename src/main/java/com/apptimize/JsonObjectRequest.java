/*
 * Reads the whole response body into memory, decodes it as UTF-8 and parses one JSON object from
 * it. No path is set here, so no sync token goes along.
 */
package com.apptimize;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

// Fetches the JSON object the server keeps for an SDK key and bin type (the config).
class JsonObjectRequest extends StreamParser<JSONObject> {
    JsonObjectRequest(HttpRequestClient client, String sdkKey, String binType) {
        super(client, null);
        this.name = client.environment.url(sdkKey, binType);
        this.label = JsonObjectRequest.class.getSimpleName();
    }

    @Override
    public JSONObject parse(InputStream inputStream) {
        try {
            return new JSONObject(new String(HashUtils.readFully(inputStream), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            Logger.warn(HttpRequestClient.logTag, label, e);
            return null;
        }
    }
}
