/*
 * Drives the experiment hub and config manager that a test start builds, feeding them configs
 * through refresh, fetch answers and a reload, then reading the resulting state and the order in
 * which listeners were told. The @Before method boots the library, waits for the first fetch to
 * end, builds two test definitions and registers listeners that append every event to one shared
 * list. Each test asserts on that list only after idling the main looper, because the change is
 * posted there. The @After method stops the running library, so each test begins from a fresh
 * start.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Configs applied through the hub and the config manager that Apptimize.start made (the walk of
// its visitors, the state they give, the app's listeners). The bound methods of the sync managers are looked up
// under "": they have no binding, so no peer is called.
@RunWith(RobolectricTestRunner.class)
public class ConfigSyncTest {

    /**
     * Events in arrival order; tests compare it with exact sequences, so the order of registration
     * in start() and the clear() calls between phases decide what is expected.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * These three are read from Apptimize.running, so they are only valid after Starts.start has
     * run in start().
     */
    private SdkContext sdk;
    private ExperimentManager manager;
    private ConfigManager configs;

    // Test 5 from JSON keyed by "" (no filters: the user is in it); test 6 with rules that evaluate to unknown.
    private TestDefinition five;
    private TestDefinition six;

    @Before
    public void start() throws Exception {
        // Must come first: Apptimize.running, read on the next lines, is set by this start.
        Starts.start(null);
        sdk = Apptimize.running.sdk;
        manager = Apptimize.running.experiments;
        configs = Apptimize.running.configManager;
        // The start's first fetch runs on the pool and fails (the request method is ""), ending its update.
        Starts.awaitLog(ConfigManager.TAG, "update dropped");
        five = TestDefinition.fromJson(new JSONObject("{\"\": 5}"), sdk);
        // Built with the constructor, so id 6 and the name "six" are given explicitly;
        // state.getKeys() later expects this name.
        six = new TestDefinition(RuleSet.fromJson(new JSONObject("{\"\": [{}]}"), sdk), Features.DEFAULT, 6L, 1L,
                "six", ApptimizeTestType.ParseName(null), "", Collections.<BaseConfigEvent>emptyList(), null, -1, -1);
        // Registered before any config is applied, so every enrolment and exit in the tests below
        // is recorded.
        Apptimize.addEnrollmentListener(new Apptimize.OnTestEnrollmentChangedListener() {
            public void onEnrolledInTest(ApptimizeTestInfo info) {
                heard.add("enrolled " + info.getTestId());
            }

            public void onUnenrolledInTest(ApptimizeTestInfo info, Apptimize.UnenrollmentReason reason) {
                heard.add("left " + info.getTestId() + " " + reason);
            }
        });
        // The processed listener and the manager's own listener both append; each apply yields
        // "callback" and then "processed", in the order the hub runs them.
        Apptimize.addProcessedListener(() -> heard.add("processed"));
        manager.addListener(() -> heard.add("callback"));
    }

    @After
    public void stop() throws Exception {
        Starts.stop();
    }

    private static List<String> logs() {
        return Starts.logs(ConfigManager.TAG);
    }

    /**
     * Wraps the given tests and groups in a parser with version 2, no extra values, the empty rule
     * set and no parsed configs.
     */
    private ResponseParser config(List<SettingsBundle> groups, TestDefinition... tests) {
        return new ResponseParser(2, Collections.<String, Object>emptyMap(), RuleSet.EMPTY, Arrays.asList(tests),
                groups, Collections.<ParsedConfig>emptyList());
    }

    // A config from the server: its snapshot is stored and evaluated, the state computed and the change posted.
    private void apply(ResponseParser config, String urlHash) {
        // refresh stores the config as the snapshot's variant before returning, which the
        // assertSame below checks before the main looper has run.
        manager.refresh(config, urlHash, "etag", false);
        assertSame(config, manager.getSnapshot().getVariant());
        // Delivers the change posted to the main thread; without this idle the app's listeners
        // have not yet heard it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appliedConfigGivesTheEnrolmentsAndTheSecondDropsOne() throws Exception {
        // Set inside the test, after start(), so these listeners hear only this test's events.
        Apptimize.setExperimentRunListener((name, firstRun) -> heard.add("ran " + name + " " + firstRun));
        Apptimize.setTestRunListener((info, firstRun) -> heard.add("test ran " + info.getTestId()));
        Apptimize.addForegroundListener(refresh -> heard.add("foreground " + refresh));
        // A group from JSON keyed by "": its trigger's filters are unknown, so the trigger adds no parameter.
        apply(config(Collections.singletonList(SettingsBundle.fromJson(new JSONObject("{\"\": [{}]}"), sdk)),
                five, six), "hash");
        // Test 5 has no filters and enrols; test 6's rules evaluate to unknown, so 5 is the only
        // id.
        ExperimentState state = manager.getState();
        assertEquals(Collections.singleton(5L), state.getIds());
        // The names the walk (a CollectorVisitor) collects are those of the tests whose filters don't hold.
        assertEquals(Collections.singleton("six"), state.getKeys());
        assertTrue(state.getAssignments().isEmpty() && state.getOverrides().isEmpty());
        assertTrue(Apptimize.running.config.extraParams.isEmpty());
        // The results run the parts' callbacks and the processed listeners at once; the enrolment, the change and
        // the test's run (its first) reach the app on the main thread, each once.
        manager.notifyForegrounded(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("callback", "processed", "enrolled 5", "callback", "ran 5 true", "test ran 5",
                "foreground true"), heard);
        // From JSON keyed by "", the version and the tests read one value: a config with tests can't be read.
        try {
            ResponseParser.parse(new JSONObject("{\"\": [{\"\": 5}]}"), sdk);
            fail();
        } catch (JSONException expected) {
        }

        // The second config drops test 5: it has stopped.
        heard.clear();
        // A new URL hash and no groups; six is still listed but never enrolled, so only test 5's
        // exit can be reported.
        apply(config(Collections.<SettingsBundle>emptyList(), six), "hash2");
        assertTrue(manager.getState().getIds().isEmpty());
        // Trace: the apply gives "callback" and "processed", the exit of 5 is reported with
        // EXPERIMENT_STOPPED, and the posted change gives the last "callback".
        assertEquals(Arrays.asList("callback", "processed", "left 5 EXPERIMENT_STOPPED", "callback"), heard);
    }

    @Test
    public void sharedStateLoadsItsStoredSnapshot() throws Exception {
        // The snapshot's keys are all "": name, key, label and type read the config's text; its config has version 2.
        DataSyncManager shared = new DataSyncManager(() -> {
            try {
                return new JSONObject("{\"\": {\"\": 2}}");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, sdk, true);
        ExperimentSnapshot snapshot = shared.getLatest();
        assertEquals("{\"\":2}", snapshot.getName());
        assertEquals(2, snapshot.getVariant().getVersion());
        assertTrue(snapshot.getTargetIds().isEmpty());
        // A loaded snapshot gives a nonzero checksum.
        assertTrue(shared.checksum() != 0);
        shared.applyState(snapshot);
        // A source that fails leaves the latest snapshot as it was.
        DataSyncManager failing = new DataSyncManager(() -> {
            // The supplier's exception does not escape: getLatest below returns null instead.
            throw new IllegalStateException("unreadable");
        }, sdk, false);
        assertNull(failing.getLatest());
    }

    /**
     * A connection that overrides only the abstract methods of HttpURLConnection: every header
     * reads "etag", and connect and disconnect do nothing, so onResponse can read it without a
     * network.
     */
    private static HttpURLConnection answer(String url) throws Exception {
        return new HttpURLConnection(new URL(url)) {
            public String getHeaderField(String name) {
                return "etag";
            }

            public void disconnect() {
            }

            public boolean usingProxy() {
                return false;
            }

            public void connect() {
            }
        };
    }

    // Answers the start's fetch hands to a ResponseHandlingTask (made here: the real fetch fails), each
    // while an update is under way; then a reload.
    @Test
    public void fetchedAnswersEndTheirUpdateAndTellTheListenersAndReloadResets() throws Exception {
        // Cast to ConfigFetchTask so the test can call onResponse directly with its own answers.
        ConfigFetchTask fetch = (ConfigFetchTask) configs.fetch;
        // A response callback that asks for a retry drops the answer; an answer without a version can't be read
        // (the task logs it: its line is ""). Either way the update ends, once, unapplied.
        ConfigManager.ResponseCallback guard = configs.callback;
        // Log count before the answers, so that only the lines they write are compared below.
        int lines = logs().size();
        // Only the first pass meets this retrying callback: the loop puts the saved one back at
        // the end of each pass.
        configs.callback = new ConfigManager.ResponseCallback() {
            public void apply(JSONObject response) {
            }

            public boolean shouldRetry() {
                return true;
            }
        };
        for (JSONObject dropped : new JSONObject[] {new JSONObject("{\"\": 3}"), new JSONObject()}) {
            // Set by hand on each pass because onResponse clears it; the assertion checks that the
            // update was ended.
            configs.updating = true;
            fetch.onResponse(dropped, answer("http://127.0.0.1/a"));
            assertFalse(configs.updating);
            configs.callback = guard;
        }
        assertNull(manager.getSnapshot());
        // One "update dropped" per answer, with the unreadable answer's own line between them.
        assertEquals(Arrays.asList("update dropped", "", "update dropped"), logs().subList(lines, logs().size()));
        // Version 3, applied under its URL's hash: the processed listeners are told; no update was under way to end.
        fetch.onResponse(new JSONObject("{\"\": 3}"), answer("http://127.0.0.1/a"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("callback", "processed", "callback"), heard);
        heard.clear();
        // The snapshot's key is the hash of the answering connection's URL, not a key carried in
        // the answer.
        assertEquals(HashUtils.hash("http://127.0.0.1/a"), manager.getSnapshot().getKey());
        // Version 2 from another URL is older than the snapshot: it is done at once, so the processed listeners
        // are told and the update ends applied.
        configs.updating = true;
        fetch.onResponse(new JSONObject("{\"\": 2}"), answer("http://127.0.0.1/b"));
        shadowOf(Looper.getMainLooper()).idle();
        // Only "processed" is heard: no "callback", so the listeners of the hub's change are not
        // told.
        assertEquals(Collections.singletonList("processed"), heard);
        assertEquals("update applied", logs().get(logs().size() - 1));

        // reload is a ConfigStopTask: its line (""), the hub reset, a refresh whose fetch fails. The dashboard's test
        // data, without tests, is then applied in its place.
        heard.clear();
        // Set before reload so that the test data is pending when processPending runs.
        manager.setTestData(config(Collections.<SettingsBundle>emptyList()));
        configs.reload();
        assertEquals(Arrays.asList("", "update dropped"), logs().subList(logs().size() - 2, logs().size()));
        // Applies the pending test data; its posted change needs the idle on the next line.
        manager.processPending();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("callback", "processed", "callback"), heard);
        // The test data has no tests, so no test is enrolled after it.
        assertTrue(manager.getState().getIds().isEmpty());
    }
}
