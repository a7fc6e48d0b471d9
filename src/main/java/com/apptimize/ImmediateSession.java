/*
 * Opens the database and begins a transaction in the constructor, so every read runs inside it.
 * The caller must call end once, after setSuccessful if the work should commit, because
 * endTransaction without it rolls the transaction back.
 */
package com.apptimize;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.json.JSONObject;

// A session on the open local store: a database transaction that begins when the session is made.
class ImmediateSession implements DatabaseSession {
    private final EventDatabaseHelper helper;
    private final SQLiteDatabase db;

    ImmediateSession(EventDatabaseHelper helper) {
        this.helper = helper;
        // All of the helper's reads below take this same handle, so they see the transaction's
        // view.
        this.db = helper.openDatabase();
        this.db.beginTransaction();
    }

    @Override
    public void setSuccessful() {
        db.setTransactionSuccessful();
    }

    @Override
    public void end() {
        db.endTransaction();
    }

    @Override
    public String getValue(String key) {
        return helper.loadValue(db, key);
    }

    @Override
    public List<JSONObject> readEvents() {
        return helper.queryEvents(db);
    }

    @Override
    public int countEvents() {
        return helper.countEvents(db);
    }

    @Override
    public JSONObject getDefault() {
        return helper.loadConfig(db);
    }
}
