/*
 * Backs EventQueue with SQLite through the helper. add wraps each event with its checksum and
 * inserts it. getAll reads every stored event and deletes those same rows within one transaction,
 * so each event is handed out once. Both methods are synchronized on this object.
 */
package com.apptimize;

import android.database.sqlite.SQLiteDatabase;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// The local store's event queue: events are written to the database and handed out (and deleted) in one transaction.
class DatabaseEventQueue extends EventQueue<JSONObject> {
    private final EventDatabaseHelper helper;

    DatabaseEventQueue(EventDatabaseHelper helper) {
        super(0);
        this.helper = helper;
    }

    @Override
    synchronized void add(JSONObject event) {
        SQLiteDatabase db = helper.openDatabase();
        db.beginTransaction();
        try {
            helper.insertEvents(db, Collections.singletonList(new ControlFlags(event)));
            db.setTransactionSuccessful();
        } catch (JSONException e) {
            // An event whose JSON cannot be wrapped is logged and dropped. The transaction ends
            // without being marked successful, so nothing is written.
            Logger.logException(EventDatabaseHelper.TAG, DatabaseEventQueue.class.getSimpleName(), e);
        } finally {
            db.endTransaction();
        }
    }

    @Override
    synchronized Iterable<JSONObject> getAll() {
        SQLiteDatabase db = helper.openDatabase();
        db.beginTransaction();
        try {
            List<JSONObject> events = helper.queryEvents(db);
            helper.deleteEvents(db, events);
            db.setTransactionSuccessful();
            return events;
        } finally {
            db.endTransaction();
        }
    }
}
