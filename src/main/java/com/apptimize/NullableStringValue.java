/*
 * Overrides only writeJson. A null string is written as JSONObject.NULL so that the key stays
 * present, since JSONObject.put with null removes the key instead.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * See {@link RuleValue}. A string value that may be null, written as JSON null.
 */
public class NullableStringValue extends StringValue {

    public NullableStringValue(long startTime, double weight, String value) {
        super(startTime, weight, value);
    }

    @Override
    protected void writeJson(JSONObject json) throws JSONException {
        json.put(KEY, getValue() == null ? JSONObject.NULL : getValue());
    }
}
