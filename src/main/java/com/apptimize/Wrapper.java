/*
 * wrap makes one Wrapper per array element, in order. Each keeps its element as it is; if the
 * element is a JSONObject with an array under KEY, every item of that array is parsed by
 * ParsedConfig and turned into a spec in definitions. Any other element, or a missing array, gives
 * no definitions, since the loop condition checks for null. A non-object item in that array makes
 * getJSONObject throw JSONException, which stops the whole wrap.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// One element of an array value, kept as it came, with the view-change definitions of the rollouts it holds.
public class Wrapper {
    // The key of an element's rollouts; left empty, as the keys of the value around it.
    private static final String KEY = "";

    final Object json;
    final Definitions definitions = new Definitions();

    private Wrapper(Object json) throws JSONException {
        this.json = json;
        JSONArray rollouts = json instanceof JSONObject ? ((JSONObject) json).optJSONArray(KEY) : null;
        for (int i = 0; rollouts != null && i < rollouts.length(); i++) {
            definitions.items.add(ParsedConfig.parse(rollouts.getJSONObject(i), null).toSpec());
        }
    }

    static List<Wrapper> wrap(JSONArray array) throws JSONException {
        List<Wrapper> wrapped = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            wrapped.add(new Wrapper(array.get(i)));
        }
        return wrapped;
    }

    // The definitions an element holds.
    static class Definitions {
        final List<ExperimentDefinition> items = new ArrayList<>();
    }
}
