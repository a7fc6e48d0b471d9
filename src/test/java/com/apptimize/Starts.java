/*
 * Shared helpers for the tests. start marks the Robolectric application debuggable, starts the
 * library with the key "key" and returns Apptimize.running. stop is called from each test's
 * @After: it disconnects any live session socket and resets the static fields the start set, so
 * the next test starts from nothing. field opens private fields by reflection. idleLoopers, logs
 * and await let tests run queued work, read Robolectric's captured log by tag and poll conditions
 * that change on other threads.
 */
package com.apptimize;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

// The tests' start: the library started on the Robolectric application as a debug build (debuggable, as an app in
// development is), and the start's static state cleared after each test; the loopers run and the log read.
final class Starts {

    // The application carries FLAG_DEBUGGABLE, as a debug build's does from its manifest; the library's kept answer
    // from an earlier test is cleared.
    static void debugBuild(Application app) throws Exception {
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        field(EnvironmentUtils.class, "debuggable").set(null, null);
    }

    static Bootstrap start(ApptimizeOptions options) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        debugBuild(app);
        Apptimize.start(app, "key", options);
        return Apptimize.running;
    }

    static void stop() throws Exception {
        Bootstrap bootstrap = Apptimize.running;
        if (bootstrap != null && bootstrap.session != null) {
            // Disconnects before running is cleared, since afterwards the session can no longer be
            // reached from here.
            bootstrap.session.transport.disconnect();
        }
        Apptimize.running = null;
        Apptimize.sdk = null;
        Apptimize.logInterceptor = null;
        Apptimize.deferredValues.clear();
        // EventQueue.started is static and private, so it is reset by reflection for the next
        // start.
        field(EventQueue.class, "started").set(null, false);
        field(EnvironmentUtils.class, "debuggable").set(null, null);
    }

    static Field field(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    static void idleLoopers() {
        // Idles each looper Robolectric knows once, in one pass; work that one looper posts to
        // another that was already idled stays queued.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
    }

    static List<String> logs(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    // Polls the condition, for five seconds at most, while the library's threads work; gives its last answer.
    static boolean await(Callable<Boolean> condition) throws Exception {
        // 500 tries with 10 ms sleeps gives about five seconds. A condition that already holds
        // returns at once, and the final call makes the result reflect the latest state.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
        }
        return condition.call();
    }

    static boolean awaitLog(String tag, String line) throws Exception {
        // Matches a whole log line, not a prefix of one.
        return await(() -> logs(tag).contains(line));
    }
}
