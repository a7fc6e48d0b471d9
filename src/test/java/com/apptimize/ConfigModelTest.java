/*
 * Two Robolectric tests. The first parses each config node type from small JSON and checks its
 * fields, its round trip to JSON and the errors of bucketing. The second builds a PathSet from
 * four definitions and narrows it step by step. Errors are checked through ShadowLog, by reading
 * the newest entry logged under a tag.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Log;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// Config nodes and traffic buckets, read from JSON keyed by "" as the code reads it.
@RunWith(RobolectricTestRunner.class)
public class ConfigModelTest {

    /**
     * Shared by every evaluation in this class; its four maps are empty.
     */
    private static final EvaluationContext ctx = new EvaluationContext(7, Collections.<String, Object>emptyMap(),
            Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap(),
            Collections.<String, Object>emptyMap());

    /**
     * Gives the throwable of the newest log entry under the tag if that entry is an error, and
     * null if it has some other level; with no entry for the tag, get(-1) throws
     * IndexOutOfBoundsException.
     */
    private static Throwable lastError(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        ShadowLog.LogItem last = logs.get(logs.size() - 1);
        return last.type == Log.ERROR ? last.throwable : null;
    }

    @Test
    public void readsNodesAndComputesBuckets() throws Exception {
        // A test: every field reads the one value under "", and toJson writes each over the last.
        TestDefinition test = TestDefinition.fromJson(new JSONObject("{\"\": 5}"), null);
        assertEquals(5L, test.getId());
        assertEquals("5", test.getName());
        assertEquals(5, test.getVariantIndex());
        assertEquals(Long.valueOf(5), test.getStartTime());
        assertEquals("5", test.getType().getTypeName());
        assertTrue(test.getChildren().isEmpty());
        assertEquals(0, test.buildRulesJson(ctx).length());
        assertEquals("{\"\":5}", test.toJson().toString());

        // A rollout: id, name, rules and view path all read the one array.
        ParsedConfig rollout = ParsedConfig.parse(new JSONObject("{\"\": [{}]}"), null);
        assertEquals(2, rollout.getFilters().size());
        assertNull(rollout.getFilters().get(0).evaluate(ctx));
        assertEquals("{\"\":[{}]}", rollout.toJson().toString());
        PathSet paths = PathSet.create();
        // The rollout's spec becomes the only path of a new PathSet; an empty descriptor with no
        // context still matches it once.
        paths.update(Collections.singletonList(rollout.toSpec()));
        assertEquals(1, paths.filter(new BatchItem(Collections.<String, Object>emptyMap()), null).getMatches().size());
        // fail() throws AssertionError, which catch (Exception) does not catch, so a parse that
        // succeeds still fails the test; the instanceof check then pins the exception type.
        try {
            ParsedConfig.parse(new JSONObject(), null);
            fail();
        } catch (Exception expected) {
            assertTrue(expected instanceof ApptimizeException);
        }

        // A settings group: its part list is the user's id; its trigger is the walk's only child.
        SettingsBundle group = SettingsBundle.fromJson(new JSONObject("{\"\": [{}]}"), null);
        final List<Trigger> forwarded = new ArrayList<>();
        // The BaseVisitor records each trigger forwarded to it, and ArrayList.add always returns
        // true.
        group.accept(new CollectorVisitor(new BaseVisitor() {
            @Override
            public boolean forwardEvent(Trigger event) {
                return forwarded.add(event);
            }
        }));
        assertEquals(1, forwarded.size());
        assertEquals("{\"\":[{}]}", group.toJson().toString());
        // The digest's name is "": every bucket, for any user and for an id that isn't hex, ends in that error.
        for (String uid : Arrays.asList("00ff10", "a1b2c3", "not hex")) {
            assertNull(group.computeBucket(uid, null));
            assertTrue(lastError("SettingsBundle") instanceof NoSuchAlgorithmException);
        }
        // A salt changes nothing: the same null bucket and the same error.
        assertNull(group.computeBucket("00ff10", "salt"));
        assertTrue(lastError("SettingsBundle") instanceof NoSuchAlgorithmException);
        // A group without parts has no bucket, and says so without an error.
        assertNull(SettingsBundle.fromJson(new JSONObject(), null).computeBucket("00ff10", null));
        // The newest SettingsBundle entry before this call was an error, so this null shows that
        // the partless computeBucket logged a newer entry at a lower level.
        assertNull(lastError("SettingsBundle"));

        // A feature config and a typed value: "" holds no array nor type name, so neither can be read.
        try {
            FeatureRule.fromJson(new JSONObject("{\"\": 3}"), null);
            fail();
        } catch (Exception expected) {
            assertTrue(expected instanceof JSONException);
        }
        try {
            // This case catches JSONException directly, so any other exception leaves the test as
            // an error.
            RuleValue.fromJson(new JSONObject("{\"\": 1}"), null);
            fail();
        } catch (JSONException expected) {
        }
    }

    /**
     * Builds a descriptor from alternating keys and values, so an odd count throws
     * ArrayIndexOutOfBoundsException; with no arguments it gives an empty descriptor, which
     * matches any step.
     */
    private static BatchItem item(String... pairs) {
        Map<String, Object> properties = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            properties.put(pairs[i], pairs[i + 1]);
        }
        return new BatchItem(properties);
    }

    /**
     * One definition whose single NameIdPair uses the name as both of its values, with one
     * descriptor per level of the view path.
     */
    private static ExperimentDefinition definition(String name, BatchItem... path) {
        return new ExperimentDefinition(Collections.singletonList(new NameIdPair(name, name)), Arrays.asList(path));
    }

    /**
     * Joins the match names in their order, so "bd" means b then d; every match must be a
     * NameIdPair or the cast throws ClassCastException.
     */
    private static String names(PathSet paths) {
        StringBuilder names = new StringBuilder();
        for (ValueEntry value : paths.getMatches()) {
            names.append(((NameIdPair) value).name);
        }
        return names.toString();
    }

    @Test
    public void viewPathsNarrowLevelByLevel() {
        BatchItem button = item("class", "Button");
        BatchItem ok = item("id", "ok");
        BatchItem text = item("class", "Text");
        PathSet paths = PathSet.create();
        paths.update(Arrays.asList(definition("a", button, ok), definition("b", button), definition("c", text),
                definition("d", item())));
        // The better match comes first; a descriptor matches when it has each property of the step.
        PathSet level1 = paths.filter(item("class", "Button", "id", "x"), null);
        assertEquals("bd", names(level1));
        assertEquals(Integer.valueOf(1), level1.getTopScore());
        // The next level: id ok matches a's second step even with a different class, while cancel
        // matches none of a's steps, leaving nothing.
        assertEquals("a", names(level1.filterExpanded(item("id", "ok", "class", "Image"), null)));
        assertTrue(level1.filterExpanded(item("id", "cancel"), null).isEmpty());
        // A new update keeps only the paths it adds again, with their values once.
        paths.update(Arrays.asList(definition("c", text)));
        // Only c survives the update, so the Button step finds nothing and the Text step finds c
        // alone.
        assertTrue(paths.filter(button, null).isEmpty());
        assertEquals("c", names(paths.filter(text, null)));
        assertEquals(Integer.valueOf(2), paths.filter(text, null).getTopScore());
    }
}
