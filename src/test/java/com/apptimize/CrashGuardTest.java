/*
 * Walks a crash record through two starts: the record written before the first start blocks the
 * device and that start stands down, leaving the guard installed as log interceptor; the guard
 * reports the record, a server list without this device clears the block, and the second start
 * runs. Starts.stop in @After resets the library between tests.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// A crash record left in the guard's directory blocks the device at the next start, which stands down; the
// guard takes the log and reports. A server list without the device clears the block, and the start after runs. The
// record's name is "" here, so the guard reads the directory itself (see the test's end).
@RunWith(RobolectricTestRunner.class)
public class CrashGuardTest {

    @After
    public void stop() throws Exception {
        Starts.stop();
    }

    @Test
    public void aCrashRecordBlocksTheDeviceUntilTheServerListClearsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The cache directory must exist before the record can be written into it.
        CacheFiles.getDirectory(app).mkdirs();
        try (FileWriter record = new FileWriter(new File(CacheFiles.getDirectory(app), "crash"))) {
            record.write("stack");
        }

        // Starts.start returns null when the start stands down, yet the log interceptor below is
        // still the guard.
        assertNull(Starts.start(null));
        CacheStore guard = (CacheStore) Apptimize.logInterceptor;
        assertTrue(guard.isReady());
        assertFalse(guard.isEnabled());
        // While disabled, the guard takes log lines and returns true; once the block is cleared it
        // returns false (see the end).
        assertTrue(guard.intercept(ApptimizeOptions.LogLevel.WARN, "tag", "line"));
        // an app value set meanwhile is kept for a start that runs
        Apptimize.putAppValue("plan", "pro");
        assertEquals("pro", Apptimize.currentValue("plan"));
        // the record reads as no text (a directory), the state as "": the record and the block are reported
        SdkContext sdk = new SdkContext();
        guard.sendPending(sdk);
        assertEquals(List.of("CACHED_RECORD {}", "CACHE_STATE {}"), Starts.logs(ErrorReporter.TAG));

        // the server's list without this device replaces the stored one; the records are read and removed, and the
        // next start runs
        guard.applyServerConfig(new JSONObject().put("", new JSONArray().put("another-device")));
        // Runs before the second start, so the records are already gone when that start checks for
        // them.
        CacheStore.processCachedFiles(app, sdk);
        Bootstrap started = Starts.start(null);
        assertTrue(started.cacheStore.isEnabled());
        // The app value put while the library stood down reaches the running start's values.
        assertEquals("pro", started.values.getValues(Events.DEFAULT).get("plan"));
        assertFalse(started.cacheStore.intercept(ApptimizeOptions.LogLevel.WARN, "tag", "line"));
        // the marker, named "", was written where the directory stood
        assertTrue(CacheFiles.getDirectory(app).isFile());
    }
}
