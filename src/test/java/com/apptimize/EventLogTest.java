/*
 * Turns the build flag on, starts the library and exercises the debug event trace, checking that
 * no file appears in the files directory and that the trace stays enabled throughout. @After shuts
 * the trace down and clears the flag before stopping, since both are static and would otherwise
 * carry into later tests.
 */
package com.apptimize;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The debug event trace, which the start sets up with its tracker's reporter (the build flag on for the test).
@RunWith(RobolectricTestRunner.class)
public class EventLogTest {

    @After
    public void stop() throws Exception {
        EventLog.shutdown();
        BuildFlags.eventLogEnabled = false;
        Starts.stop();
    }

    @Test
    public void enabledTraceTakesTwoEventsStopsAtItsEmptyFileNameAndFlushesThroughItsReporter() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Set before the start, which reads it while setting up the trace with its tracker's
        // reporter.
        BuildFlags.eventLogEnabled = true;
        Bootstrap bootstrap = Starts.start(null);
        // The listing taken before any event, so it can be compared with the one taken afterwards.
        String[] before = context.getFilesDir().list();
        EventLog.enable();
        // The filtered marker is an empty string: every value contains it, so log() writes nothing.
        EventLog.log("screen", "main");
        // A marker goes to writeEvent, whose file name is empty: the files directory itself can't be
        // opened for writing, the error is caught and the trace goes on without a file.
        EventLog.logMarker("ready");
        EventLog.writeEvent("state", new JSONObject().put("k", 1));
        // A failed write does not turn the trace off.
        assertTrue(EventLog.enabled);
        assertArrayEquals(before, context.getFilesDir().list());
        assertTrue(new File(context.getFilesDir(), "").isDirectory());
        // the hub's state is traced and the start's reporter, on the debug flag, flushed
        EventLog.flush();
        // The reporter that flush went through is a NoOpTracker.
        assertTrue(bootstrap.tracker.reporter instanceof NoOpTracker);
    }
}
