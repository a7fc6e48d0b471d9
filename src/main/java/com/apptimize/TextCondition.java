/*
 * Condition holding one text value, which toJson writes as a one-key object under the inherited
 * TEXT key.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// A fixed text hashed into a settings group's bucket.
public class TextCondition extends Condition {
    private final String text;

    TextCondition(String text) {
        this.text = text;
    }

    String getText() {
        return text;
    }

    @Override
    JSONObject toJson() throws JSONException {
        return new JSONObject().put(TEXT, text);
    }
}
