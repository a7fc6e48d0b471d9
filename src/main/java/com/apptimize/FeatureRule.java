/*
 * Builds a feature rule from a JSON object and can write it back to JSON. The constructor reads
 * and checks version, name, limit, tags, targets and optional filters in a fixed order, and the
 * first failure aborts construction. Keys and messages come from a string table that a static
 * initializer fills once at class load. collectTargets gathers experiment definitions from the
 * parsed targets and filters.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A rule read from JSON, holding a name, a limit, tags, targets and filters.
 */
public class FeatureRule extends Feature {

    /**
     * Keys and error messages, looked up by fixed index; index order has nothing to do with the
     * order the slots are filled.
     */
    private static final String[] strings;
    static  {
        String[] prefix = new String[19];
        prefix[8] = decode("");
        prefix[11] = decode("");
        prefix[17] = decode("");
        prefix[15] = decode("");
        prefix[4] = decode("");
        prefix[13] = decode("");
        prefix[14] = decode("");
        prefix[6] = decode("");
        prefix[5] = decode("");
        prefix[18] = decode("");
        prefix[2] = decode("");
        prefix[7] = decode("");
        prefix[10] = decode("");
        prefix[1] = decode("");
        prefix[0] = decode("");
        prefix[9] = decode("");
        prefix[3] = decode("");
        prefix[12] = decode("");
        prefix[16] = decode("");
        strings = prefix;
    }

    // Strings are stored XOR-masked with a five-value repeating key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 53;
                    break;
                case 1:
                    key = 45;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 96;
                    break;
            }
            // The key depends only on position: index 7 gives 7 % 5 = 2, so that char is XORed
            // with 23, and applying the same XOR again restores it.
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }

    private final int version;
    private final String name;
    private final int limit;
    private final List<Filter> filters;
    private final List<String> tags = new ArrayList<String>();
    private final List<Target> targets = new ArrayList<Target>();

    /**
     * Any failure escapes as the original throwable, including JSONException for a missing key or
     * wrong type, so the caller gets no half-built rule.
     */
    protected FeatureRule(JSONObject json, SdkContext context) {
        super();
        try {
            version = json.getInt(strings[5]);
            // Only version 3 is accepted, so every constructed rule reports version 3.
            if (version != 3) {
                throw new InvalidConfigException(strings[7]);
            }
            name = json.getString(strings[11]);
            // An empty name is rejected just as a null one is.
            if (name == null || "".equals(name)) {
                throw new InvalidConfigException(strings[6]);
            }
            limit = json.getInt(strings[0]);
            JSONArray tagArray = json.getJSONArray(strings[1]);
            for (int i = 0; i != tagArray.length(); ++i) {
                String tag = tagArray.getString(i);
                if (tag == null || "".equals(tag)) {
                    throw new InvalidConfigException(strings[12]);
                }
                tags.add(tag);
            }
            // An empty tag array is rejected, so a rule always has at least one non-empty tag.
            if (tags.size() == 0) {
                throw new InvalidConfigException(strings[4]);
            }
            // The first target list is required, because getJSONArray throws when the key is
            // absent. A second list is appended to the same targets list only when the guard key
            // is present.
            parseTargets(targets, json, strings[9], context);
            if (json.has(strings[10])) {
                parseTargets(targets, json, strings[2], context);
            }

            // filters is created before the early return, so a rule without filters still has an
            // empty list for toJson and collectTargets.
            filters = new ArrayList<Filter>();
            if (!json.has(strings[3])) {
                return;
            }
            final JSONArray filterArray = json.getJSONArray(strings[8]);
            for (int i = 0; i < filterArray.length(); i++) {
                this.filters.add(Filter.fromJson(filterArray.getJSONObject(i)));
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns. Writing it as a throw tells the compiler that the
            // constructor ends here, which the final fields need.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Appends targets in array order. Each element must be a JSON object, or getJSONObject throws.
     */
    private static void parseTargets(List<Target> targets, JSONObject json, String key, SdkContext context) throws JSONException {
        JSONArray targetArray = json.getJSONArray(key);
        for (int i = 0; i != targetArray.length(); ++i) {
            targets.add(Target.fromJson(targetArray.getJSONObject(i), context));
        }
    }

    public static FeatureRule fromJson(JSONObject json, SdkContext context) {
        return new FeatureRule(json, context);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(strings[13], version);
        json.put(strings[17], name);
        json.put(strings[15], limit);
        JSONArray tags = new JSONArray();
        for (String tag : this.tags) {
            tags.put(tag);
        }
        json.put(strings[16], tags);
        JSONArray targets = new JSONArray();
        for (Target target : this.targets) {
            targets.put(target.toJson());
        }
        json.put(strings[18], targets);
        JSONArray filters = new JSONArray();
        for (Filter filter : this.filters) {
            filters.put(filter.toJson());
        }
        json.put(strings[14], filters);
        return json;
    }

    @Override
    public List<ExperimentDefinition> collectTargets() {
        List<ExperimentDefinition> result = new ArrayList<ExperimentDefinition>();
        for (Target target : getTargetList()) {
            for (RuleValue value : target.getValues()) {
                if (value instanceof ArrayValue) {
                    for (Wrapper item : ((ArrayValue) value).getValue()) {
                        result.addAll(item.definitions.items);
                    }
                }
            }
            RuleValue primary = target.getPrimary();
            if (primary instanceof ArrayValue) {
                for (Wrapper item : ((ArrayValue) primary).getValue()) {
                    result.addAll(item.definitions.items);
                }
            }
        }
        for (Filter filter : filters) {
            result.addAll(filter.definitions.values);
        }
        return result;
    }

    @Override
    public int getLimit() {
        return limit;
    }

    @Override
    public List<String> getTags() {
        // Returns a read-only view, so later changes to the internal list would show through it.
        return Collections.unmodifiableList(this.tags);
    }

    public List<Target> getTargetList() {
        return Collections.unmodifiableList(this.targets);
    }

    // Rethrows any throwable unchanged, checked or not.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased at runtime, so checked exceptions pass through without
        // being wrapped. The declared RuntimeException return type lets callers write throw
        // sneakyThrow(t).
        throw (T) thrown;
    }

    @Override
    public int getVersion() {
        return version;
    }
}
