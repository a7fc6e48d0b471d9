/*
 * Parses the body with the client's JSON array reader and copies each element as a string into a
 * HashSet, so duplicates collapse and order is lost.
 */
package com.apptimize;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;

// Fetches a set of keys: a JSON array of strings at the given URL.
class KeySetRequest extends StreamParser<Set<String>> {
    KeySetRequest(HttpRequestClient client, String url) {
        super(client, null);
        this.name = url;
        this.label = KeySetRequest.class.getSimpleName();
    }

    @Override
    public Set<String> parse(InputStream inputStream) {
        try {
            JSONArray array = client.parseJsonArray(inputStream);
            // A null array from the client passes through as null rather than as an empty set.
            if (array == null) {
                return null;
            }
            Set<String> keys = new HashSet<>();
            for (int i = 0; i < array.length(); i++) {
                // optString turns a non-string element such as the number 42 into its text "42".
                keys.add(array.optString(i));
            }
            return keys;
        } catch (IOException e) {
            Logger.warn(HttpRequestClient.logTag, label, e);
            return null;
        }
    }
}
