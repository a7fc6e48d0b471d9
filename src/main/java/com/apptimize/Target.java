/*
 * Reads and writes a target's list of rule values and its optional primary value, each through
 * RuleValue's own JSON conversion.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// A target of a feature config: its typed values and the primary one among them.
public class Target {
    // The keys of its values and of its primary value; left empty, as the keys of the config around it.
    private static final String VALUES = "";
    private static final String PRIMARY = "";

    private final List<RuleValue> values;
    private final RuleValue primary;

    private Target(List<RuleValue> values, RuleValue primary) {
        this.values = values;
        this.primary = primary;
    }

    static Target fromJson(JSONObject json, SdkContext context) throws JSONException {
        List<RuleValue> values = new ArrayList<>();
        // The values array is required, so a missing one throws JSONException; an empty array
        // gives an empty list.
        JSONArray array = json.getJSONArray(VALUES);
        for (int i = 0; i < array.length(); i++) {
            // Each value is parsed with a null context; the context passed in is not handed down.
            values.add(RuleValue.fromJson(array.getJSONObject(i), null));
        }
        // The primary is optional; when it is absent, primary is null.
        JSONObject primary = json.optJSONObject(PRIMARY);
        return new Target(values, primary == null ? null : RuleValue.fromJson(primary, null));
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();
        for (RuleValue value : values) {
            array.put(value.toJson());
        }
        json.put(VALUES, array);
        // The primary goes through RuleValue.toJsonValue, which is given null when there is no
        // primary.
        json.put(PRIMARY, RuleValue.toJsonValue(primary));
        return json;
    }

    Iterable<RuleValue> getValues() {
        // Returns the held list itself, not a copy.
        return values;
    }

    RuleValue getPrimary() {
        return primary;
    }
}
