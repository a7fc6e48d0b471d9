/*
 * Drives the public tracking and app-value calls of Apptimize through a started library. It
 * watches their effect on the upload queue's thread through the log lines TaskRunner writes for
 * failing tasks. Because those tasks run on another thread, the failures are awaited by polling
 * the log, and every test is stopped afterwards.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// The app's tracking calls, made after the start, reach the event sender and its upload queue.
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    @After
    public void stop() throws Exception {
        // Stops the started library, so each test makes its own start.
        Starts.stop();
    }

    // The failures that the queue's thread logged for a task (TaskRunner logs what a task throws).
    private static List<ShadowLog.LogItem> failures(String task) {
        // Collects the log items under TaskRunner's tag whose message is exactly the task name, in
        // the order they were logged.
        List<ShadowLog.LogItem> failures = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(TaskRunner.class.getSimpleName())) {
            if (item.msg.equals(task)) {
                failures.add(item);
            }
        }
        return failures;
    }

    private static List<ShadowLog.LogItem> awaitFailures(String task, int count) throws Exception {
        // Polls until at least count matching items exist, then reads them again; the result may
        // hold more than count.
        Starts.await(() -> failures(task).size() >= count);
        return failures(task);
    }

    /**
     * True when some stack frame of the throwable is the named method of the given class; only the
     * class and method names are compared, so overloads are not told apart.
     */
    private static boolean ranThrough(Throwable failure, Class<?> type, String method) {
        for (StackTraceElement frame : failure.getStackTrace()) {
            if (frame.getClassName().equals(type.getName()) && frame.getMethodName().equals(method)) {
                return true;
            }
        }
        return false;
    }

    // On the queue's thread each queued event is written behind to the local store, then the upload step runs;
    // both stop at the store's empty database name: the failure is logged and the events stay pending.
    @Test
    public void queuedEventsAreWrittenBehindAndTheUploadStepRuns() throws Exception {
        // a call made before the start waits for it
        Apptimize.trackEvent("purchase", 2.5);
        // Starting releases the purchase event tracked above; with the goal below, two events are
        // queued.
        Starts.start(null);
        Apptimize.trackGoal("signup");

        // One write-behind and one upload step ran for each event, so each count reaches 2.
        List<ShadowLog.LogItem> writes = awaitFailures("PersisterFlushTask", 2);
        List<ShadowLog.LogItem> uploads = awaitFailures("EventUploadTask", 2);
        assertEquals(2, writes.size());
        assertEquals(2, uploads.size());
        // the write handed the first pending event to the store, which stopped at its name before the event left
        assertTrue(writes.get(0).throwable instanceof StringIndexOutOfBoundsException);
        assertTrue(ranThrough(writes.get(0).throwable, DatabaseEventQueue.class, "add"));
        // the upload step looked for pending events in the store, which stopped there too
        assertTrue(ranThrough(uploads.get(0).throwable, EventSender.class, "hasPendingEvents"));

        DatabaseLock persister = Apptimize.running.persister;
        // Neither event left pending, since both writes failed.
        assertEquals(2, persister.pendingCount());
        JSONObject event = persister.pending.get(0);
        assertEquals("purchase", event.getString("name"));
        // The amount passed to trackEvent is stored under attributes.value; a delta of 0 demands
        // an exact match.
        assertEquals(2.5, event.getJSONObject("attributes").getDouble("value"), 0);
        assertEquals("signup", persister.pending.get(1).getString("name"));

        // with the library turned off the write-behind writes nothing; the upload step still runs
        Apptimize.running.sdk.getSettings().setEnabled(false);
        Apptimize.trackMetric("latency");
        assertEquals(3, awaitFailures("EventUploadTask", 3).size());
        // (the queue's thread runs its tasks in order: the third write-behind ran before the third upload step)
        assertEquals(2, failures("PersisterFlushTask").size());
        // The metric joins the two earlier events, so pending now holds three.
        assertEquals(3, persister.pendingCount());
    }

    // The app's values: an unchanged one is dropped; the rest wait until the library runs, then go to it.
    @Test
    public void pendingAppValuesGoToTheRunningLibrary() throws Exception {
        // "color" is already deferred with the same value, so the flush drops it from the pending
        // values; "size" is new and moves across.
        Apptimize.deferredValues.put("color", "red");
        Apptimize.pendingValues.put("color", "red");
        Apptimize.pendingValues.put("size", 3);
        // The flush task runs right here on the test thread, with a null argument.
        new PendingDataFlushTask(null).run();
        // Map.of equality compares entries, so their order does not matter.
        assertEquals(Map.of("color", "red", "size", 3), Apptimize.deferredValues);
        assertTrue(Apptimize.pendingValues.isEmpty());

        // the start hands them to its library; a later value goes to it at once
        Starts.start(null);
        // The start passed the deferred values to the new library, which returns them under
        // Events.DEFAULT.
        assertEquals(Map.of("color", "red", "size", 3), Apptimize.sdk.getValues(Events.DEFAULT));
        // After the start a put replaces the library's value at once: size 3 becomes 4.
        Apptimize.putAppValue("size", 4);
        assertEquals(Map.of("color", "red", "size", 4), Apptimize.sdk.getValues(Events.DEFAULT));
    }
}
