package com.apptimize;

import org.json.JSONArray;

// The settings list the library was given last, as a JSON array.
class SettingsStore {
    private JSONArray jsonArray;

    synchronized JSONArray getJsonArray() {
        return jsonArray;
    }

    synchronized void applyJsonArray(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
    }
}
