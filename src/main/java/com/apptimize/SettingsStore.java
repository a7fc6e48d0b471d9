/*
 * Both fields are guarded by the store's own lock. The settings array is kept and returned as the
 * same object, and it is null until the first applyJsonArray. A repeated name in track replaces
 * the earlier value.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

// The settings list the library was given last, as a JSON array, and values kept under a name while the
// library is not enabled.
class SettingsStore {
    private JSONArray settings;
    final Map<String, String> values = new HashMap<>();

    synchronized JSONArray getJsonArray() {
        return settings;
    }

    synchronized void applyJsonArray(JSONArray settings) {
        this.settings = settings;
    }

    synchronized void track(String name, String value) {
        values.put(name, value);
    }
}
