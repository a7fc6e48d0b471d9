/*
 * A RuleValue holding a list of Wrappers. It writes itself to JSON as an array of each wrapper's
 * json under its value key, and gives its type name to the base class.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * See {@link RuleValue}.
 */
public class ArrayValue extends RuleValue {
    // The type name and value key; left empty, as those of its siblings.
    private static final String TYPE = "";
    private static final String KEY = "";

    private final List<Wrapper> value;

    public ArrayValue(long startTime, double weight, List<Wrapper> value) {
        super(startTime, weight);
        this.value = value;
    }

    public Iterable<Wrapper> getValue() {
        return value;
    }

    @Override
    protected void writeJson(JSONObject json) throws JSONException {
        JSONArray array = new JSONArray();
        for (Wrapper item : value) {
            // Items keep their list order, and each wrapper's json is put in as it is.
            array.put(item.json);
        }
        json.put(KEY, array);
    }

    @Override
    protected String getTypeName() {
        return TYPE;
    }
}
