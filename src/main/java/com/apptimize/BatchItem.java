/*
 * Holds one descriptor's properties, read from and written to JSON arrays of objects. It scores
 * another descriptor by how many of its own properties that one repeats exactly.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

// A descriptor (one step of a view path, or an object a condition tests): named properties that another
// descriptor matches when it has each of them with an equal value.
public class BatchItem {
    private final Map<String, Object> properties;

    public BatchItem(Map<String, Object> properties) {
        // Copied, so later changes to the caller's map don't change the descriptor.
        this.properties = new HashMap<>(properties);
    }

    // How well the other descriptor matches this one: -1 when it doesn't, else the number of properties matched.
    public int match(BatchItem other, MatchContext context) {
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            // containsKey is needed because get gives null both for an absent key and for a key
            // mapped to null. Without it, a property required to be null would match a descriptor
            // that lacks it.
            if (!other.properties.containsKey(entry.getKey())
                    || !Checks.matches(entry.getValue(), other.properties.get(entry.getKey()))) {
                return -1;
            }
        }
        // For example, this {a:1, b:2} against {a:1, b:2, c:3} gives 2, and against {a:1} gives
        // -1. An empty descriptor matches anything with 0, so more specific descriptors score
        // higher.
        return properties.size();
    }

    static List<BatchItem> parseList(JSONArray array) throws RolloutParseException {
        List<BatchItem> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json == null) {
                // One non-object element fails the whole list, and nothing parsed before it is
                // returned.
                throw new RolloutParseException("Item " + i + " is not an object");
            }
            items.add(new BatchItem(JsonMapper.toMap(json)));
        }
        return items;
    }

    static JSONArray toJsonArray(List<BatchItem> items) {
        JSONArray array = new JSONArray();
        for (BatchItem item : items) {
            array.put(new JSONObject(item.properties));
        }
        return array;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BatchItem && properties.equals(((BatchItem) o).properties);
    }

    @Override
    public int hashCode() {
        return properties.hashCode();
    }
}
