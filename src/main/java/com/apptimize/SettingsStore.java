package com.apptimize;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

// The settings list the library was given last, as a JSON array, and values kept under a name while the
// library is not enabled.
class SettingsStore {
    private JSONArray jsonArray;
    final Map<String, String> values = new HashMap<>();

    synchronized JSONArray getJsonArray() {
        return jsonArray;
    }

    synchronized void applyJsonArray(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
    }

    synchronized void track(String name, String value) {
        values.put(name, value);
    }
}
