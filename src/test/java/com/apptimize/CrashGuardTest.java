package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

// Job 18: a crash record left in the guard's directory blocks the device at the next start; guarded callbacks then
// stand down, the guard takes the log and reports. A server list without the device clears the block; one with it
// turns the guard on. The record's name is "" here, so the guard reads the directory itself (see the test's end).
@RunWith(RobolectricTestRunner.class)
public class CrashGuardTest {

    @Test
    public void aCrashRecordBlocksTheDeviceUntilTheServerListClearsIt() throws IOException, JSONException {
        Application app = RuntimeEnvironment.getApplication();
        SdkContext sdk = new SdkContext();
        CacheFiles.getDirectory(app).mkdirs();
        try (FileWriter record = new FileWriter(new File(CacheFiles.getDirectory(app), "crash"))) {
            record.write("stack");
        }

        CacheStore guard = new CacheStore(app, sdk, true, false);
        assertTrue(guard.isReady());
        assertFalse(guard.isEnabled());
        assertTrue(guard.intercept(ApptimizeOptions.LogLevel.WARN, "tag", "line"));
        List<String> calls = new ArrayList<>();
        new GuardedLifecycle(guard, new LifecycleCallbacks() {
            public void onIdle() { calls.add("idle"); }
            public void onResume(Activity a) { calls.add("resume"); }
            public void onPause(Activity a) { calls.add("pause"); }
        }).onIdle();
        assertTrue(calls.isEmpty());
        // the record reads as no text (a directory), the state as "": the record and the block are reported
        guard.sendPending(sdk);
        List<String> reports = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ErrorReporter.TAG)) {
            reports.add(item.msg);
        }
        assertEquals(List.of("CACHED_RECORD {}", "CACHE_STATE {}"), reports);

        // the server's list without this device replaces the stored one; the records are read and removed
        guard.applyServerConfig(new JSONObject().put("", new JSONArray().put("another-device")));
        CacheStore.processCachedFiles(app, sdk);
        CacheStore cleared = new CacheStore(app, sdk, true, false);
        assertTrue(cleared.isEnabled());
        assertFalse(cleared.intercept(ApptimizeOptions.LogLevel.WARN, "tag", "line"));

        // a list with it turns the guard on now
        cleared.applyServerConfig(new JSONObject().put("", new JSONArray().put(Checks.getDeviceId())));
        assertTrue(cleared.isReady());
        assertFalse(cleared.isEnabled());
        // the marker, named "", was written where the directory stood
        assertTrue(CacheFiles.getDirectory(app).isFile());
    }
}
