package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

// Job 7: the app's tracking calls, run as tasks, reach the event sender and its upload queue.
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    private static void idleBackgroundLoopers() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
    }

    @Test
    public void trackingCallsReachTheSenderAndItsUploadQueue() throws Exception {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        Supplier store = EventDatabaseHelper.getInstance(RuntimeEnvironment.getApplication(), StorageMode.DEFAULT, executor);
        DatabaseLock persister = new DatabaseLock(store);
        SdkContext sdk = new SdkContext();
        SettingsStore settings = new SettingsStore();
        EventSender sender = new EventSender(store, device -> Collections.<String, Object>singletonMap("model", device.model),
                settings, sdk, persister, new AsyncRunner(executor));

        // Calls made before the library has started wait for it.
        new EventTrackingTask("purchase", 2.5).run();
        assertEquals(0, persister.pendingCount());
        sender.startSending();
        idleBackgroundLoopers();
        TrackingAction.start(sender);
        new GoalTrackingTask("signup").run();
        new UserIdTask("user-7").run();
        idleBackgroundLoopers();
        new MetricTrackingTask("latency").run();

        assertEquals(3, persister.pendingCount());
        JSONObject event = persister.pending.get(0);
        assertEquals("purchase", event.getString("name"));
        assertEquals(2.5, event.getJSONObject("attributes").getDouble("value"), 0);
        assertEquals(android.os.Build.MODEL, event.getJSONObject("device").getString("model"));
        assertEquals("signup", persister.pending.get(1).getString("name"));
        assertFalse(persister.pending.get(1).has("userId"));
        assertEquals("user-7", persister.pending.get(2).getString("userId"));

        // With the library turned off, the user id is kept in the settings store instead.
        sdk.getSettings().setEnabled(false);
        new UserIdTask("user-8").run();
        idleBackgroundLoopers();
        assertEquals("user-8", settings.values.get(""));

        // Writing the events to the local store stops at its empty file name; they stay pending.
        assertThrows(StringIndexOutOfBoundsException.class, persister::flush);
        assertEquals(3, persister.pendingCount());
    }

    // The app's values: an unchanged one is dropped; the rest wait until the library runs, then go to it.
    @Test
    public void pendingAppValuesGoToTheRunningLibrary() {
        Apptimize.deferredValues.put("color", "red");
        Apptimize.pendingValues.put("color", "red");
        Apptimize.pendingValues.put("size", 3);
        new PendingDataFlushTask(null).run();
        assertEquals(Map.of("color", "red", "size", 3), Apptimize.deferredValues);
        assertTrue(Apptimize.pendingValues.isEmpty());

        Apptimize.sdk = new VariableValues();
        try {
            Apptimize.pendingValues.put("size", 4);
            new PendingDataFlushTask(null).run();
            assertEquals(Map.of("size", 4), Apptimize.sdk.getValues(Events.DEFAULT));
        } finally {
            Apptimize.sdk = null;
            Apptimize.deferredValues.clear();
        }
    }
}
