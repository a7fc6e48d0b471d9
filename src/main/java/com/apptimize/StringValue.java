/*
 * Writes a string rule value to JSON under KEY and reports TYPE as its type name; start time and
 * weight are held by RuleValue.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * See {@link RuleValue}.
 */
public class StringValue extends RuleValue {
    // The type name and value key; left empty, as those of its siblings.
    private static final String TYPE = "";
    static final String KEY = "";

    private final String value;

    public StringValue(long startTime, double weight, String value) {
        super(startTime, weight);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    protected void writeJson(JSONObject json) throws JSONException {
        // A null value leaves KEY out, because JSONObject.put removes a key when given null.
        json.put(KEY, value);
    }

    @Override
    protected String getTypeName() {
        return TYPE;
    }
}
