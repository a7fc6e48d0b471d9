/*
 * Parses a filter once, at construction. The JSON object is kept by reference and handed back
 * unchanged by toJson, while each rollout in its array becomes one definition.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// A filter of a feature config, kept as it came, with the view-change definitions of the rollouts it holds.
public class Filter {
    // The key of its rollouts; left empty, as the keys of the config around it.
    private static final String KEY = "";

    private final JSONObject json;
    final Definitions definitions = new Definitions();

    private Filter(JSONObject json) throws JSONException {
        this.json = json;
        // optJSONArray gives null when the key is missing or holds no array; the loop's guard then
        // leaves the definitions empty.
        JSONArray rollouts = json.optJSONArray(KEY);
        for (int i = 0; rollouts != null && i < rollouts.length(); i++) {
            // Rollouts are added in array order. An entry that is not an object makes
            // getJSONObject throw, and the filter is not built.
            definitions.values.add(ParsedConfig.parse(rollouts.getJSONObject(i), null).toSpec());
        }
    }

    static Filter fromJson(JSONObject json) throws JSONException {
        return new Filter(json);
    }

    /**
     * This is the very object given to fromJson, so later changes to it show here.
     */
    JSONObject toJson() {
        return json;
    }

    // The definitions a filter holds.
    static class Definitions {
        final List<ExperimentDefinition> values = new ArrayList<>();
    }
}
