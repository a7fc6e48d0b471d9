/*
 * Manages one SQLite database per storage mode, holding events stored as JSON with a hash column,
 * a stored configuration and key-value pairs. It also hands out sessions and event queues that
 * work against this database. getInstance caches one supplier per StorageMode, and the constructor
 * picks the database file name from the mode. getSession reports a database only once it is ready
 * or its file exists; otherwise it submits at most one CreateDatabaseTask to the executor and
 * returns a NullCallbacks object. openDatabase runs onCreate once per helper and sets the ready
 * flag that later getSession calls depend on.
 */
package com.apptimize;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class EventDatabaseHelper extends SQLiteOpenHelper implements DatabaseHandle {
    /**
     * Assigned at the end of the static initializer, after the string table is built, and used as
     * the tag for every log call in this class.
     */
    static final String TAG;

    /**
     * Passed to SQLiteOpenHelper, so an existing file with a lower version triggers onUpgrade with
     * that older oldVersion.
     */
    private static final int DATABASE_VERSION = 6;
    /**
     * Holds one supplier per StorageMode for the life of the process and is only touched inside
     * the static synchronized getInstance.
     */
    private static Map<StorageMode, Supplier> instances = new HashMap<StorageMode, Supplier>();
    private Context context;
    private final ThreadPoolExecutor executor;
    /**
     * Set by scheduleCreate when a creation task is submitted; while it is true and ready is
     * false, databaseExists reports false.
     */
    private AtomicBoolean creating = new AtomicBoolean(false);
    /**
     * Becomes true after openDatabase first runs onCreate; once set, databaseExists returns true
     * without checking the file system.
     */
    private AtomicBoolean ready = new AtomicBoolean(false);
    private final String databaseName;

    /**
     * Creates the supplier for a mode on first use; later calls with the same mode return the
     * cached one and ignore the context and executor passed in.
     */
    public static synchronized Supplier getInstance(Context context, StorageMode mode, ThreadPoolExecutor executor) {
        if (!instances.containsKey(mode)) {
            instances.put(mode, new DefaultStorageProvider(context, mode, executor));
        }

        return instances.get(mode);
    }

    public EventDatabaseHelper(Context context, StorageMode storageMode, ThreadPoolExecutor executor) {
        // The name is computed again on the next line because the field can't be assigned before
        // the super call.
        super(context, getDatabaseName(storageMode), null, DATABASE_VERSION);
        databaseName = EventDatabaseHelper.getDatabaseName(storageMode);
        this.context = context;
        this.executor = executor;
    }

    /**
     * Only ALTERNATE maps to strings[1]; every other mode, including null, falls through to
     * strings[0].
     */
    private static String getDatabaseName(StorageMode storageMode) {
        if (storageMode == StorageMode.ALTERNATE) {
            return strings[1];
        }
        return strings[0];
    }

    @Override
    public void recreate() {
        SQLiteDatabase db = this.getWritableDatabase();
        Logger.verbose(TAG, strings[17] + databaseName);

        // Runs two statements from the string table on the writable database and then onCreate,
        // rebuilding the schema for this helper's file.
        db.execSQL(strings[16]);
        db.execSQL(strings[15]);

        this.onCreate(db);
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL(strings[18]);
        db.execSQL(strings[19]);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Five statements always run, one more runs only for files older than version 5, and
        // onCreate ends the upgrade; e.g. oldVersion 4 runs all six, oldVersion 5 runs five.
        db.execSQL(strings[31]);
        db.execSQL(strings[35]);
        db.execSQL(strings[34]);
        db.execSQL(strings[32]);
        db.execSQL(strings[30]);

        if (oldVersion < 5) {
            db.execSQL(strings[33]);
        }

        this.onCreate(db);
    }

    private void insertEvent(SQLiteDatabase db, ControlFlags event) throws JSONException {
        if (event == null) {
            throw new NullPointerException();
        }

        // The row stores the event hash and its JSON text; a failed insert (rowId -1) is only
        // logged, so callers can't tell the row was dropped.
        ContentValues values = new ContentValues();
        values.put(strings[27], event.hash);
        values.put(strings[26], event.toJson().toString());

        long rowId = db.insert(strings[29], null, values);

        if (rowId == -1L) {
            Logger.d(TAG, strings[28]);
        }
    }

    void insertEvents(SQLiteDatabase db, List<ControlFlags> events) {
        // When breakEarly is set, only the first event is attempted before returning.
        boolean break_on_first_loop = ControlFlags.breakEarly;

        if (events == null) {
            Logger.verbose(TAG, strings[12]);
            return;
        }

        if (events.isEmpty()) {
            Logger.verbose(TAG, strings[11]);
            return;
        }

        // A JSONException for one event is logged and the loop moves on; a null element makes
        // insertEvent throw NullPointerException, which isn't caught here.
        for (ControlFlags event : events) {
            try {
                this.insertEvent(db, event);
            } catch (JSONException e) {
                Logger.logException(TAG, strings[10], e);
            }

            if (break_on_first_loop) {
                return;
            }
        }
    }

    final List<JSONObject> queryEvents(SQLiteDatabase db) {
        boolean break_on_first_loop = ControlFlags.breakEarly;
        // Collects each row's first column parsed as JSON; unparsable rows are logged and skipped,
        // and any other failure ends the scan, returning what was gathered so far.
        ArrayList events = new ArrayList();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(strings[38], new String[0]);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                try {
                    events.add(new JSONObject(cursor.getString(0)));
                } catch (JSONException e) {
                    Logger.logException(TAG, strings[37], e);
                }

                // The cursor moves before the breakEarly check, so with breakEarly set at most one
                // row is read.
                cursor.moveToNext();
                if (break_on_first_loop) {
                    break;
                }
            }
        } catch (Exception e) {
            Logger.logException(TAG, strings[36], e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return events;
    }

    /**
     * Returns the first column of the first result row, or 0 when the query yields no row or
     * throws.
     */
    final int countEvents(SQLiteDatabase db) {
        int count = 0;
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(strings[14], new String[0]);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            Logger.logException(TAG, strings[13], e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }

    /**
     * Expects column 0 to hold a stored hash and column 1 the config JSON; returns null when there
     * is no row or parsing fails.
     */
    JSONObject loadConfig(SQLiteDatabase db) {
        JSONObject config = null;
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(strings[4], new String[0]);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                JSONObject storedConfig = new JSONObject(cursor.getString(1));

                long configHashCode = ControlFlags.hashOf(storedConfig);
                // A hash mismatch is only logged at debug level; the parsed config is still
                // returned.
                if (configHashCode != cursor.getLong(0)) {
                    Logger.d(TAG, strings[3]);
                }
                config = storedConfig;
            }
        } catch (JSONException e) {
            Logger.logException(TAG, strings[5], e);
        } catch (Exception e) {
            Logger.logException(TAG, strings[2], e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return config;
    }

    /**
     * events must be non-null. Hashes are joined with the separator from strings[21]; e.g. hashes
     * 11 and 22 give "11", separator, "22", appended to the clause prefix from strings[24].
     */
    void deleteEvents(SQLiteDatabase db, List<JSONObject> events) {
        boolean break_on_first_loop = ControlFlags.breakEarly;
        StringBuilder hashes = new StringBuilder();
        int index = 0;

        while (true) {
            if (index == events.size()) {
                break;
            }

            try {
                long hash = ControlFlags.hashOf(events.get(index));
                if (index != 0) {
                    hashes.append(strings[21]);
                }

                hashes.append(hash);
            } catch (JSONException e) {
                Logger.logException(TAG, strings[20], e);
            }

            ++index;
            if (break_on_first_loop) {
                break;
            }
        }

        String whereClause = strings[24] + hashes.toString() + "";

        int numberOfDeletedEvents = db.delete(strings[25], whereClause, new String[0]);
        // A count that differs from the list size, e.g. from duplicate events or rows already
        // gone, only produces a warning.
        if (numberOfDeletedEvents != events.size()) {
            Logger.warn(TAG, strings[23] + events.size() + strings[22] + numberOfDeletedEvents);
        }
    }

    /**
     * Both arguments must be non-null; a failed insert is logged, not thrown.
     */
    private void insertPair(SQLiteDatabase db, String key, String value) {
        if (key == null) {
            throw new NullPointerException();
        }

        if (value == null) {
            throw new NullPointerException();
        }

        ContentValues values = new ContentValues();
        values.put("", key);
        values.put("", value);

        long rowId = db.insert(strings[7], null, values);
        if (rowId == -1L) {
            Logger.d(TAG, strings[6]);
        }
    }

    private void deleteKey(SQLiteDatabase db, String key) {
        if (key == null) {
            throw new NullPointerException();
        }

        Object[] bindArgs = new Object[]{key};
        // The key goes in as a bind argument, not concatenated into the statement text.
        db.execSQL(strings[39], bindArgs);
    }

    /**
     * Returns the first column of the first matching row, or null when nothing matches or the
     * query fails; the key is bound as a selection argument.
     */
    String loadValue(SQLiteDatabase db, String key) {
        String value = null;
        Cursor cursor = null;

        try {
            String[] selectionArgs = new String[]{key};
            cursor = db.rawQuery(strings[9], selectionArgs);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                value = cursor.getString(0);
            }
        } catch (Exception e) {
            Logger.logException(TAG, strings[8] + key, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return value;
    }

    private synchronized boolean databaseExists() {
        if (this.ready.get()) {
            return true;
        }

        // While a creation is pending this reports false even if the file exists, so getSession
        // keeps returning NullCallbacks until openDatabase sets ready.
        return this.creating.get() ? false : this.context.getDatabasePath(this.databaseName).exists();
    }

    private void scheduleCreate() {
        if (this.ready.get()) {
            return;
        }

        // compareAndSet lets only the first caller submit a CreateDatabaseTask; concurrent and
        // later callers return without submitting.
        if (!this.creating.compareAndSet(false, true)) {
            return;
        }

        Logger.i(TAG, strings[40] + this.databaseName);
        this.executor.submit(new CreateDatabaseTask(this));
    }

    final SQLiteDatabase openDatabase() {
        SQLiteDatabase db = this.getWritableDatabase();
        // onCreate runs before ready is set, so the first open through this helper always applies
        // the creation statements.
        if (!this.ready.get()) {
            this.onCreate(db);
            this.ready.set(true);
        }

        return db;
    }

    @Override
    public synchronized DatabaseSession getSession() {
        if (!this.databaseExists()) {
            this.scheduleCreate();
            return new NullCallbacks(this);
        }

        return new ImmediateSession(this);
    }

    @Override
    public EventQueue getEventQueue() {
        // Each call builds a new queue wrapping this helper.
        return new DatabaseEventQueue(this);
    }

    private static final String[] strings;

    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                ""
        };
        // Sized 41 to match the entries in encoded, so each decoded string keeps its index.
        String[] strings1 = new String[41];

        for (int i = 0; i < encoded.length; i++) {
            char[] chars = encoded[i].toCharArray();
            int b = 0;

            // XOR with a repeating five-value key
            while (b < chars.length) {
                int rChar;
                // The key value is chosen by position modulo 5; e.g. character 6 uses 123 because
                // 6 % 5 = 1.
                switch (b % 5) {
                    case 0:
                        rChar = 45;
                        break;
                    case 1:
                        rChar = 123;
                        break;
                    case 2:
                        rChar = 42;
                        break;
                    case 3:
                        rChar = 71;
                        break;
                    default:
                        rChar = 65;
                }

                chars[b] = (char) (chars[b] ^ rChar);
                ++b;
            }

            // Interned and stored at the same index, since the rest of the class refers to entries
            // only by index.
            strings1[i] = (new String(chars)).intern();
        }

        strings = strings1;
        TAG = EventDatabaseHelper.class.getSimpleName();
    }
}
