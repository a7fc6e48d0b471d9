/*
 * Holds a targeting rule made of include and exclude conditions, read from and written back to
 * JSON. fromJson builds a TargetingCondition for each element of two optional arrays, and the
 * private constructor freezes both lists along with a combined list. writeJson emits only the
 * non-empty lists, and getAll exposes the combined list. EMPTY is a shared instance with no
 * conditions.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RuleSet {
    /**
     * Key table filled by decode at class load; fromJson and writeJson look up their JSON keys
     * here.
     */
    private static final String[] STRINGS = decode(new String[] {"", "", "", ""});

    public static final RuleSet EMPTY = new RuleSet(Collections.<TargetingCondition>emptyList(), Collections.<TargetingCondition>emptyList());

    private final List<TargetingCondition> includes;
    private final List<TargetingCondition> excludes;
    private final List<TargetingCondition> all;

    /**
     * Copies both inputs before wrapping them, so later changes to the caller's lists don't reach
     * this rule set; all lists includes first, then excludes, e.g. two includes and one exclude
     * give three entries in that order.
     */
    private RuleSet(List<TargetingCondition> includes, List<TargetingCondition> excludes) {
        this.includes = Collections.unmodifiableList(new ArrayList<>(includes));
        this.excludes = Collections.unmodifiableList(new ArrayList<>(excludes));
        List<TargetingCondition> all = new ArrayList<>(this.includes);
        all.addAll(this.excludes);
        this.all = Collections.unmodifiableList(all);
    }

    // Strings are stored XOR-obfuscated and decoded when the class is loaded.
    private static String[] decode(String[] encoded) {
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            char[] chars = encoded[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                // The mask is chosen by character position modulo 5 and XORed in, e.g. position 7
                // uses mask 122.
                switch (j % 5) {
                    case 0:
                        mask = 41;
                        break;
                    case 1:
                        mask = 123;
                        break;
                    case 2:
                        mask = 122;
                        break;
                    case 3:
                        mask = 113;
                        break;
                    default:
                        mask = 83;
                        break;
                }
                chars[j] = (char) (chars[j] ^ mask);
            }
            decoded[i] = new String(chars).intern();
        }
        return decoded;
    }

    static RuleSet fromJson(JSONObject json, SdkContext context) throws JSONException {
        List<TargetingCondition> includes = new ArrayList<>();
        // Here and for excludes below, a missing or non-array value leaves the list empty; an
        // element that is not an object makes getJSONObject throw JSONException, aborting the
        // whole parse.
        JSONArray jsonIncludes = json.optJSONArray(STRINGS[2]);
        if (jsonIncludes != null) {
            for (int i = 0; i < jsonIncludes.length(); i++) {
                includes.add(TargetingCondition.fromJson(jsonIncludes.getJSONObject(i), context));
            }
        }
        List<TargetingCondition> excludes = new ArrayList<>();
        JSONArray jsonExcludes = json.optJSONArray(STRINGS[3]);
        if (jsonExcludes != null) {
            for (int i = 0; i < jsonExcludes.length(); i++) {
                excludes.add(TargetingCondition.fromJson(jsonExcludes.getJSONObject(i), context));
            }
        }
        return new RuleSet(includes, excludes);
    }

    void writeJson(JSONObject target) throws JSONException {
        // Empty lists are omitted, not written as empty arrays.
        if (!includes.isEmpty()) {
            JSONArray jsonIncludes = new JSONArray();
            for (TargetingCondition include : includes) {
                jsonIncludes.put(include.toJson());
            }
            target.put(STRINGS[1], jsonIncludes);
        }
        if (!excludes.isEmpty()) {
            JSONArray jsonExcludes = new JSONArray();
            for (TargetingCondition exclude : excludes) {
                jsonExcludes.put(exclude.toJson());
            }
            target.put(STRINGS[0], jsonExcludes);
        }
    }

    List<TargetingCondition> getAll() {
        return all;
    }
}
