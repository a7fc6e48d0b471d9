/*
 * Checks that the event store hands out one shared supplier and handle, that the handle's
 * operations fail before any work reaches the executor, and that reads on a bare in-memory
 * database give empty results. The first test owns its executor, so the completed-task count shows
 * exactly what was sent to it.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The local event store.
@RunWith(RobolectricTestRunner.class)
public class EventStoreTest {

    @Test
    public void storeOpensOnTheContextAndStopsAtItsEmptyName() {
        // A single-thread executor used only by this test, so its completed count starts at zero.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        Supplier store = EventDatabaseHelper.getInstance(RuntimeEnvironment.getApplication(), StorageMode.DEFAULT, executor);
        // The same arguments return the same supplier, and the supplier returns the same handle on
        // each get.
        assertSame(store, EventDatabaseHelper.getInstance(RuntimeEnvironment.getApplication(), StorageMode.DEFAULT, executor));
        DatabaseHandle handle = store.get();
        assertSame(handle, store.get());

        // The database's file name is an empty string: Android can't resolve its path.
        assertThrows(StringIndexOutOfBoundsException.class, handle::getSession);
        // Adding to the event queue fails the same way, before any task runs on the executor.
        assertThrows(StringIndexOutOfBoundsException.class, () -> handle.getEventQueue().add(new JSONObject()));
        assertEquals(0, executor.getCompletedTaskCount());
    }

    @Test
    public void readsOnAnOpenDatabaseCatchTheEmptySql() {
        EventDatabaseHelper helper = new EventDatabaseHelper(RuntimeEnvironment.getApplication(), StorageMode.ALTERNATE, null);
        // create(null) opens an in-memory database with no tables.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        // Each read catches its own failure and returns an empty list, zero or null rather than
        // throwing.
        assertTrue(helper.queryEvents(db).isEmpty());
        assertEquals(0, helper.countEvents(db));
        assertEquals(null, helper.loadValue(db, "key"));
        assertEquals(null, helper.loadConfig(db));
    }
}
