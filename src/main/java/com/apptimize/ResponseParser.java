/*
 * parse reads each part of the server's JSON, delegating filters, tests, groups and rollouts to
 * their own parsers. The constructor then builds an unmodifiable tree root. toJson writes the
 * parts back, each child through its own toJson. Accessors serve the tests as variant entries,
 * serializable tests, per-name fingerprints and referenced definitions. getChildren exposes the
 * tests, groups and rollouts to visitors walking the tree.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// A config as the server sends it, the root of the config tree: its version, the attributes it sets, its top-level
// filters, its tests (variant entries), its groups and its rollouts. Each is read and written under KEY.
public class ResponseParser extends Feature implements TreeNode {
    private static final String KEY = "";

    private final int version;
    private final Map<String, Object> attributes;
    private final RuleSet filters;
    private final List<TestDefinition> tests;
    private final List<SettingsBundle> groups;
    private final List<ParsedConfig> rollouts;

    ResponseParser(int version, Map<String, Object> attributes, RuleSet filters, List<TestDefinition> tests,
                   List<SettingsBundle> groups, List<ParsedConfig> rollouts) {
        this.version = version;
        // The map is wrapped but not copied, so later changes to the caller's map show through.
        // The lists below are copied first, so changes to the caller's lists do not.
        this.attributes = Collections.unmodifiableMap(attributes);
        this.filters = filters;
        this.tests = Collections.unmodifiableList(new ArrayList<>(tests));
        this.groups = Collections.unmodifiableList(new ArrayList<>(groups));
        this.rollouts = Collections.unmodifiableList(new ArrayList<>(rollouts));
    }

    public static ResponseParser parse(JSONObject json, SdkContext context) throws JSONException, ApptimizeException {
        // getInt throws JSONException when the version is missing or not a number, failing the
        // whole parse. The optional parts below default to empty instead.
        int version = json.getInt(KEY);
        JSONObject attributesJson = json.optJSONObject(KEY);
        // A missing attributes object gives an immutable empty map rather than null.
        Map<String, Object> attributes = attributesJson == null
                ? Collections.<String, Object>emptyMap() : JsonMapper.toMap(attributesJson);
        // Filters are read from the whole config object, not from a nested one.
        RuleSet filters = RuleSet.fromJson(json, context);
        List<TestDefinition> tests = new ArrayList<>();
        JSONArray testsJson = json.optJSONArray(KEY);
        // A missing array leaves the list empty. An element that is not an object makes
        // getJSONObject throw, which fails the whole parse.
        if (testsJson != null) {
            for (int i = 0; i < testsJson.length(); i++) {
                tests.add(TestDefinition.fromJson(testsJson.getJSONObject(i), context));
            }
        }
        List<SettingsBundle> groups = new ArrayList<>();
        JSONArray groupsJson = json.optJSONArray(KEY);
        if (groupsJson != null) {
            for (int i = 0; i < groupsJson.length(); i++) {
                groups.add(SettingsBundle.fromJson(groupsJson.getJSONObject(i), context));
            }
        }
        List<ParsedConfig> rollouts = new ArrayList<>();
        JSONArray rolloutsJson = json.optJSONArray(KEY);
        if (rolloutsJson != null) {
            for (int i = 0; i < rolloutsJson.length(); i++) {
                rollouts.add(ParsedConfig.parse(rolloutsJson.getJSONObject(i), context));
            }
        }
        return new ResponseParser(version, attributes, filters, tests, groups, rollouts);
    }

    /**
     * Builds a new object on each call. The filters write their own fields directly into it rather
     * than under a nested key.
     */
    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(KEY, version);
        json.put(KEY, new JSONObject(attributes));
        filters.writeJson(json);
        JSONArray testsJson = new JSONArray();
        for (TestDefinition test : tests) {
            testsJson.put(test.toJson());
        }
        json.put(KEY, testsJson);
        JSONArray groupsJson = new JSONArray();
        for (SettingsBundle group : groups) {
            groupsJson.put(group.toJson());
        }
        json.put(KEY, groupsJson);
        JSONArray rolloutsJson = new JSONArray();
        for (ParsedConfig rollout : rollouts) {
            rolloutsJson.put(rollout.toJson());
        }
        json.put(KEY, rolloutsJson);
        return json;
    }

    @Override
    public int getVersion() {
        return version;
    }

    // The view-change definitions that the tests' items refer to.
    @Override
    public List<ExperimentDefinition> collectTargets() {
        // Only conditions that are ReferenceItems count. A definition referred to by two items
        // appears twice.
        List<ExperimentDefinition> targets = new ArrayList<>();
        for (TestDefinition test : tests) {
            for (BaseConfigEvent item : test.getConditions()) {
                if (item instanceof ReferenceItem) {
                    targets.add(((ReferenceItem) item).getExperimentDefinition());
                }
            }
        }
        return targets;
    }

    // A config has no limit of its own.
    @Override
    public int getLimit() {
        return -1;
    }

    @Override
    public List<String> getTags() {
        return Collections.emptyList();
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public List<TargetingCondition> getFilters() {
        return filters.getAll();
    }

    public List<ParsedConfig> getRollouts() {
        return rollouts;
    }

    // The variant entries of the tests, in the config's order.
    public List<TestDefinition> getEvents() {
        return tests;
    }

    public List<SerializableTest> getTests() {
        // Returns a new mutable copy, so callers may change it without touching the config;
        // getEvents, by contrast, returns the unmodifiable list itself.
        return new ArrayList<SerializableTest>(tests);
    }

    // The variant entry of that id; null when the config has none.
    public TestDefinition getEvent(long id) {
        // A linear scan; when two tests share an id, the first in config order is returned.
        for (TestDefinition test : tests) {
            if (test.getId() == id) {
                return test;
            }
        }
        return null;
    }

    // The tests' named items, grouped by test name.
    public List<Fingerprint> getFingerprints() {
        // LinkedHashMap keeps the order in which each test name first appears, and tests sharing a
        // name merge into one list. For example, two tests named A holding items x and y give one
        // Fingerprint A with x then y. A test with no named items still yields a fingerprint with
        // an empty list.
        Map<String, List<BaseEvent>> items = new LinkedHashMap<>();
        for (TestDefinition test : tests) {
            List<BaseEvent> named = items.get(test.getName());
            if (named == null) {
                named = new ArrayList<>();
                items.put(test.getName(), named);
            }
            for (BaseConfigEvent item : test.getConditions()) {
                if (item instanceof BaseEvent) {
                    named.add((BaseEvent) item);
                }
            }
        }
        List<Fingerprint> fingerprints = new ArrayList<>();
        for (Map.Entry<String, List<BaseEvent>> entry : items.entrySet()) {
            fingerprints.add(new Fingerprint(entry.getKey(), entry.getValue()));
        }
        return fingerprints;
    }

    @Override
    public boolean accept(Visitor visitor) {
        return visitor.visit(this);
    }

    // The tests, the groups, then the rollouts.
    @Override
    public List<TreeNode> getChildren() {
        // A new mutable list each call, so a visitor changing it leaves the config's own lists
        // untouched.
        List<TreeNode> children = new ArrayList<TreeNode>(tests);
        children.addAll(groups);
        children.addAll(rollouts);
        return children;
    }
}
