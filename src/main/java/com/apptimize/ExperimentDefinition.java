/*
 * Holds a view path and its values. collectValues joins the values of many definitions.
 * toJsonArray and parseList write and read definitions, but only their paths, so a round trip
 * yields definitions with empty value lists.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// A view-change definition: the view path it applies at and the values it sets there.
public class ExperimentDefinition {
    final List<BatchItem> path;
    final List<ValueEntry> values;

    public ExperimentDefinition(List<? extends ValueEntry> values, List<BatchItem> path) {
        // The values are copied into an unmodifiable list, so later changes to the caller's list
        // don't reach it; the path list is kept as given.
        this.values = Collections.unmodifiableList(new ArrayList<ValueEntry>(values));
        this.path = path;
    }

    // The values of all the definitions, in order.
    static List<ValueEntry> collectValues(List<ExperimentDefinition> definitions) {
        // Empty input gives an empty list; duplicates across definitions are kept, in definition
        // order.
        List<ValueEntry> all = new ArrayList<>();
        for (ExperimentDefinition definition : definitions) {
            all.addAll(definition.values);
        }
        return all;
    }

    // A flag the build left in the code's branches; it stays false.
    static boolean flowFlag;

    // The key of the view path; left empty, as the other keys of the config. The values have no JSON form.
    private static final String PATH = "";

    JSONObject toJson() throws JSONException {
        // toJson writes under PATH and parseList reads under PATH, so the two must keep using the
        // same key.
        return new JSONObject().put(PATH, BatchItem.toJsonArray(path));
    }

    static JSONArray toJsonArray(List<ExperimentDefinition> definitions) throws JSONException {
        JSONArray array = new JSONArray();
        for (ExperimentDefinition definition : definitions) {
            array.put(definition.toJson());
        }
        return array;
    }

    // Definitions written by toJsonArray: their view paths, without values.
    static List<ExperimentDefinition> parseList(JSONArray array) throws RolloutParseException {
        List<ExperimentDefinition> definitions = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // optJSONObject yields null for an element that is not an object, which then fails as
            // if the path were missing.
            JSONObject json = array.optJSONObject(i);
            JSONArray path = json == null ? null : json.optJSONArray(PATH);
            if (path == null) {
                // One bad element fails the whole list and names its index, e.g. "Definition 2 has
                // no view path".
                throw new RolloutParseException("Definition " + i + " has no view path");
            }
            // Values are restored as an empty list, since none were written.
            definitions.add(new ExperimentDefinition(Collections.<ValueEntry>emptyList(), BatchItem.parseList(path)));
        }
        return definitions;
    }
}
