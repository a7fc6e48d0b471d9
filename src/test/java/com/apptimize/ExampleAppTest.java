/*
 * Runs the example app under Robolectric as a debuggable build and follows each public call into
 * the running library's parts, then covers a release start, a dismissed pairing, a dashboard
 * pairing and calls made before any start. The last two tests swap in a plain Application through
 * @Config, so they start the library themselves. Starts.stop in @After tears down the running
 * library and its static state between tests.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The README's example app starts the library; each public call and each joined part is reached.
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleAppTest.DebugBuild.class)
public class ExampleAppTest {

    // The example as an app in development runs it: its ApplicationInfo carries FLAG_DEBUGGABLE before its onCreate.
    public static class DebugBuild extends ExampleApp {
        @Override
        public void onCreate() {
            try {
                // A failure here becomes an AssertionError, so the app fails to be created instead
                // of starting without the debug flag.
                Starts.debugBuild(this);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            super.onCreate();
        }
    }

    @After
    public void stop() throws Exception {
        Starts.stop();
    }

    @Test
    public void theExampleReachesEachPart() throws Exception {
        // The example's start has already run: Robolectric creates the application and calls its
        // onCreate before the test body.
        Bootstrap bootstrap = Apptimize.running;
        assertSame(bootstrap.values, Apptimize.sdk);
        assertSame(bootstrap.cacheStore, Apptimize.logInterceptor);
        // Lets the queued tracking and value writes land before they are read.
        Starts.idleLoopers();

        // tracking calls reach the upload queue's pending writes; the app value reaches the running library
        List<String> names = new ArrayList<>();
        // pending holds the events not yet written, in the order they were tracked.
        for (JSONObject event : bootstrap.persister.pending) {
            names.add(event.getString("name"));
        }
        assertEquals(List.of("purchase", "signup", "latency"), names);
        // the user id is taken on the queue's thread: events sent after it carry it
        Apptimize.trackMetric("frame");
        assertEquals("user-7", bootstrap.persister.pending.get(3).getString("userId"));
        assertEquals("red", Apptimize.sdk.getValues(Events.DEFAULT).get("color"));
        // no flag value: the default; the string look-up reads the value under "" (none), not the default
        assertEquals("new-checkout false, banner null", Starts.logs(ExampleApp.TAG).get(0));

        // a config applied through the hub reaches the app's enrolment listener
        TestDefinition five = TestDefinition.fromJson(new JSONObject("{\"\": 5}"), bootstrap.sdk);
        // Version 2, with no rules, groups or parsed configs: only test 5, which has no filters,
        // so the user enrols.
        ResponseParser config = new ResponseParser(2, Collections.<String, Object>emptyMap(), RuleSet.EMPTY,
                List.of(five), Collections.<SettingsBundle>emptyList(), Collections.<ParsedConfig>emptyList());
        bootstrap.experiments.refresh(config, "hash", "etag", false);
        Starts.idleLoopers();
        assertTrue(Starts.logs(ExampleApp.TAG).contains("enrolled in test 5"));
        // No group adds a parameter, so the config's extra parameters stay empty.
        assertTrue(bootstrap.config.extraParams.isEmpty());

        // an activity started: the foreground listener hears, and the config fetch runs and takes its failure
        // branch (the request method is ""), ending the update unapplied
        Robolectric.buildActivity(Activity.class).setup();
        Starts.idleLoopers();
        assertTrue(Starts.logs(ExampleApp.TAG).contains("foregrounded, refresh true"));
        assertTrue(Starts.awaitLog(ConfigManager.TAG, "update dropped"));
    }

    @Test
    @Config(application = Application.class)
    public void aReleaseBuildStandsDownAndAPairedDebugBuildConnectsToTheDashboard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a release build: the guard's process check asks for the system service named "", takes this for another
        // process and stands down
        Starts.field(EnvironmentUtils.class, "debuggable").set(null, null);
        Apptimize.start(app, "key-2", null);
        // Standing down leaves no running library, yet the guard is installed as log interceptor
        // and is ready.
        assertNull(Apptimize.running);
        assertTrue(((CacheStore) Apptimize.logInterceptor).isReady());
        // pairing dismissed: its flag is stored under "", where the crash guard reads its lists; the start stops there
        Starts.debugBuild(app);
        PairingManager.setPairingDismissed(app);
        // This start throws ClassCastException rather than standing down.
        assertThrows(ClassCastException.class, () -> Apptimize.start(app, "key-2", null));
        // Clearing these preferences removes the dismissed flag, so the next start can go on.
        app.getSharedPreferences(PreferenceStore.class.getName(), Context.MODE_PRIVATE).edit().clear().commit();
        // a debuggable app pairs at once
        try (DashboardStandIn dashboard = new DashboardStandIn()) {
            ApptimizeOptions options = new ApptimizeOptions();
            // The socket URL points the pairing session at DashboardStandIn.
            options.setSocketUrl(dashboard.url());
            Apptimize.start(app, "key-2", options);
            Apptimize.putAppValue("flag", true);
            assertTrue(Apptimize.lookUpFlag("flag", false));

            // the session connects when an activity resumes
            Robolectric.buildActivity(Activity.class).setup();
            // awaitConnection returns false if no connection arrived within its wait.
            assertTrue(dashboard.awaitConnection(5));

            // the server's list names this device: the guard comes on and takes the look-up's log line
            Bootstrap bootstrap = Apptimize.running;
            bootstrap.configManager.callback.apply(new JSONObject().put("", new JSONArray().put(Checks.getDeviceId())));
            // After a list that names this device the callback asks for a retry, as the retrying
            // callback in ConfigSyncTest did.
            assertTrue(bootstrap.configManager.callback.shouldRetry());
            // With the guard on, the look-up returns the default false even though "flag" was put
            // as true.
            assertFalse(Apptimize.lookUpFlag("flag", false));
            // as a guarded callback does when the guard came on during it: the session leaves, the values drop
            ApptimizeInit.init();
            // The session's close is the next message DashboardStandIn receives.
            assertEquals("<close>", dashboard.nextMessage(5));
            assertNull(Apptimize.sdk);
            // the list is kept: the next start on this install, with the same device id, stands down
            Starts.stop();
            // The same options on the same install; the stored list still names the device.
            Starts.start(options);
            assertNull(Apptimize.running);
        }
    }

    @Test
    @Config(application = Application.class)
    public void aCallBeforeTheStartAndAMissingKeyAreHarmless() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Before any start, lookUpFlag returns the default it was given (true here).
        assertTrue(Apptimize.lookUpFlag("flag", true));
        Apptimize.addEnrollmentListener(null);
        Apptimize.trackGoal("early");
        // A null key, an empty key and a null context each end the start with an error and leave
        // nothing running.
        Apptimize.start(app, null, null);
        Apptimize.start(app, "", null);
        Apptimize.start(null, "key", null);
        assertNull(Apptimize.running);
        // the look-up's warning, the listener's and the three starts' errors
        assertEquals(5, Starts.logs(Apptimize.TAG).size());

        // the goal tracked before the start waited for it
        Starts.debugBuild(app);
        Apptimize.start(app, "key-3", null);
        Starts.idleLoopers();
        assertEquals("early", Apptimize.running.persister.pending.get(0).getString("name"));
    }
}
