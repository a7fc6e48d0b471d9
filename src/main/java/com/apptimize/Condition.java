/*
 * Parses a JSON part into a TextCondition or a BinaryCondition; each subclass writes its own
 * toJson.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// One part of what a settings group hashes into a bucket: a fixed text, or the user's id.
public abstract class Condition {
    // The key of a text part; left empty, as the keys of the group around it.
    static final String TEXT = "";

    // A part that holds a text is that text; one without is the user's id.
    static Condition fromJson(JSONObject json) {
        // optString with a null fallback gives null when the key is missing, and a missing key
        // selects BinaryCondition.
        String text = json.optString(TEXT, null);
        return text != null ? new TextCondition(text) : new BinaryCondition();
    }

    abstract JSONObject toJson() throws JSONException;
}
