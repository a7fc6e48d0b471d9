package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Jobs 4 and 5: configs applied through the hub and its config sync manager, the state they give, and the app's
// listeners. The bound methods of the sync managers are looked up under "": their calls to the peers throw.
@RunWith(RobolectricTestRunner.class)
public class ConfigSyncTest {

    private final SdkContext sdk = new SdkContext();
    private final List<Config> stored = new ArrayList<>();
    private final List<String> heard = new ArrayList<>();
    private final ExperimentManager manager = new ExperimentManager(sdk,
            new EvaluationContext(7, Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap(),
                    Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap()),
            () -> null, () -> null, Collections.<Lifecycle>emptyList(), stored::add, "user", "session", "app");

    // Test 5 from JSON keyed by "" (no filters: the user is in it); test 6 with rules that evaluate to unknown.
    private final TestDefinition five;
    private final TestDefinition six;

    public ConfigSyncTest() throws Exception {
        five = TestDefinition.fromJson(new JSONObject("{\"\": 5}"), sdk);
        six = new TestDefinition(RuleSet.fromJson(new JSONObject("{\"\": [{}]}"), sdk), Features.DEFAULT, 6L, 1L,
                "six", ApptimizeTestType.ParseName(null), "", Collections.<BaseConfigEvent>emptyList(), null, -1, -1);
        manager.enrollmentListeners.add(new Apptimize.OnTestEnrollmentChangedListener() {
            public void onEnrolledInTest(ApptimizeTestInfo info) {
                heard.add("enrolled " + info.getTestId());
            }

            public void onUnenrolledInTest(ApptimizeTestInfo info, Apptimize.UnenrollmentReason reason) {
                heard.add("left " + info.getTestId() + " " + reason);
            }
        });
        manager.processedListeners.add(() -> heard.add("processed"));
        manager.addListener(() -> heard.add("callback"));
    }

    private ResponseParser config(List<SettingsBundle> groups, TestDefinition... tests) {
        return new ResponseParser(2, Collections.<String, Object>emptyMap(), RuleSet.EMPTY, Arrays.asList(tests),
                groups, Collections.<ParsedConfig>emptyList());
    }

    // A config from the server: its snapshot is stored, then sending it to the peers throws; evaluating it
    // again computes the state, posts the change, and throws at the peers before results and completion.
    private void apply(ResponseParser config, String urlHash) {
        try {
            manager.refresh(config, urlHash, "etag", false);
            fail();
        } catch (NullPointerException expected) {
            assertEquals("applyState", expected.getStackTrace()[0].getMethodName());
        }
        assertSame(config, manager.getSnapshot().getVariant());
        try {
            manager.processPending();
            fail();
        } catch (NullPointerException expected) {
            assertEquals("persistState", expected.getStackTrace()[0].getMethodName());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appliedConfigGivesTheEnrolmentsAndTheSecondDropsOne() throws Exception {
        // A group from JSON keyed by "": its trigger's filters are unknown, so the trigger adds no parameter.
        apply(config(Collections.singletonList(SettingsBundle.fromJson(new JSONObject("{\"\": [{}]}"), sdk)),
                five, six), "hash");
        ExperimentState state = manager.getState();
        assertEquals(Collections.singleton(5L), state.getIds());
        // The names the walk collects are those of the tests whose filters don't hold.
        assertEquals(Collections.singleton("six"), state.getKeys());
        assertTrue(state.getAssignments().isEmpty() && state.getOverrides().isEmpty());
        assertTrue(stored.get(0).extraParams.isEmpty());
        assertEquals(Arrays.asList("enrolled 5", "callback"), heard);
        // From JSON keyed by "", the version and the tests read one value: a config with tests can't be read.
        try {
            ResponseParser.parse(new JSONObject("{\"\": [{\"\": 5}]}"), sdk);
            fail();
        } catch (JSONException expected) {
        }

        // The second config drops test 5: it has stopped. The processed listener is never told.
        heard.clear();
        apply(config(Collections.<SettingsBundle>emptyList(), six), "hash2");
        assertTrue(manager.getState().getIds().isEmpty());
        assertEquals(Arrays.asList("left 5 EXPERIMENT_STOPPED", "callback"), heard);
    }

    @Test
    public void resultsAndForegroundReachEachListenerOnce() throws Exception {
        apply(config(Collections.<SettingsBundle>emptyList(), five), "hash");
        heard.clear();
        manager.experimentRunListener = (name, firstRun) -> heard.add("ran " + name + " " + firstRun);
        manager.testRunListener = (info, firstRun) -> heard.add("test ran " + info.getTestId());
        manager.metadataListeners.add(refresh -> heard.add("foreground " + refresh));
        // The results dispatchUpdate would broadcast, had the peers' call not thrown before it.
        Map<Long, EntryData> results = Collections.singletonMap(5L, EntryData.from(five));
        new ResultsBroadcastTask(manager.getSyncManager(), new UpdateBatch(results,
                Collections.<EntryData>emptyList(), -1L)).run();
        manager.notifyForegrounded(true);
        new ExperimentsListenersDispatchTask(manager, new ArrayList<>(manager.processedListeners)).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("callback", "ran 5 true", "test ran 5", "foreground true", "processed"), heard);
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
        assertTrue(shared.checksum() != 0);
        try {
            shared.applyState(snapshot);
            fail();
        } catch (NullPointerException expected) {
        }
        // A source that fails leaves the latest snapshot as it was.
        DataSyncManager failing = new DataSyncManager(() -> {
            throw new IllegalStateException("unreadable");
        }, sdk, false);
        assertNull(failing.getLatest());
    }

    // Job 8: a fetched config applied by ResponseHandlingTask. A response callback that asks for a retry drops it;
    // without one it is parsed and stored, then the peers' call (bound under "") stops it.
    @Test
    public void responseHandlingAppliesAConfigYouMade() throws Exception {
        ConfigManager configs = new ConfigManager(sdk, manager, null);
        java.net.HttpURLConnection connection = new java.net.HttpURLConnection(new java.net.URL("http://127.0.0.1/")) {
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
        JSONObject response = new JSONObject("{\"\": 3}");
        configs.callback = new ConfigManager.ResponseCallback() {
            public void apply(JSONObject seen) {
                heard.add("seen " + seen);
            }

            public boolean shouldRetry() {
                return true;
            }
        };
        new ResponseHandlingTask(configs, response, connection, "hash").run();
        assertEquals(Collections.singletonList("seen {\"\":3}"), heard);
        assertNull(manager.getSnapshot());

        configs.callback = null;
        try {
            new ResponseHandlingTask(configs, response, connection, "hash").run();
            fail();
        } catch (NullPointerException expected) {
            assertEquals("applyState", expected.getStackTrace()[0].getMethodName());
        }
        assertEquals(3, manager.getSnapshot().getVariant().getVersion());
    }
}
