/*
 * Session that does nothing: commit and end calls are ignored, and lookups and the default both
 * return null. Each read of events returns a new empty list, and the count is always zero.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NullCallbacks implements DatabaseSession {
    final EventDatabaseHelper helper;

    public NullCallbacks(EventDatabaseHelper eventDatabaseHelper) {
        this.helper = eventDatabaseHelper;
    }

    @Override
    public void setSuccessful() {
    }

    @Override
    public void end() {
    }

    @Override
    public String getValue(String value) {
        return null;
    }

    @Override
    public List<JSONObject> readEvents() {
        return new ArrayList<JSONObject>();
    }

    @Override
    public int countEvents() {
        return 0;
    }

    @Override
    public JSONObject getDefault() {
        return null;
    }
}
