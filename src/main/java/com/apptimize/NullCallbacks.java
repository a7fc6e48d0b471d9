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
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public String getValue(String value) {
        return null;
    }

    @Override
    public List<JSONObject> getItems() {
        return new ArrayList<JSONObject>();
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public JSONObject getDefault() {
        return null;
    }
}
