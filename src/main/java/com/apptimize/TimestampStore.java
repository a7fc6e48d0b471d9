/*
 * Keeps two maps from test id to timestamp, an unmodifiable committed map and a mutable pending
 * map, and reads and writes them as JSON with the ids as string keys. reconcile trims both maps to
 * a given set of test ids and gives new ids a default committed timestamp; addIfAbsent records a
 * pending timestamp only the first time an id is seen. Every instance method is synchronized on
 * the instance. committed is replaced as a whole and never edited, so whatever getCommitted
 * returns stays a fixed snapshot.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class TimestampStore {

    /**
     * Always an unmodifiable map; reconcile swaps in a new one rather than changing it.
     */
    private Map<Long, Long> committed;
    /**
     * Mutable: addIfAbsent writes into it and reconcile may replace it.
     */
    private Map<Long, Long> pending;

    private static final String[] keys;
    static {
        String[] encoded = {
                "", "", "", "", ""
        };
        String[] keys2 = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            keys2[i] = decode(encoded[i]);
        }
        keys = keys2;
    }

    // Lookup keys are stored XOR-encoded
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 111;
                    break;
                case 3:
                    key = 85;
                    break;
                default:
                    key = 49;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    TimestampStore() {
        // The immutable empty map keeps committed unmodifiable from the start, like every later
        // value.
        committed = Collections.EMPTY_MAP;
        pending = new HashMap<>();
    }

    private TimestampStore(Map<Long, Long> committed, Map<Long, Long> pending) {
        // Both maps are copied, so later changes to the caller's maps do not reach this store;
        // only committed is wrapped as unmodifiable.
        this.committed = Collections.unmodifiableMap(new HashMap<>(committed));
        this.pending = new HashMap<>(pending);
    }

    static TimestampStore fromJson(JSONObject json) throws JSONException {
        Map<Long, Long> committed = readLongMap(keys[0], json);
        Map<Long, Long> pending = readLongMap(keys[1], json);
        return new TimestampStore(committed, pending);
    }

    private static Map<Long, Long> readLongMap(String jsonTag, JSONObject json) throws JSONException {
        boolean debug = DebugFlags.enabled;
        // JSON object keys are strings, so each one is parsed back to a long: "42" becomes 42,
        // while a non-numeric key stops the whole read with a JSONException that names it.
        Map<String, Long> stored = JsonMapper.readMap(jsonTag, json, Long.class);
        Map<Long, Long> result = new HashMap<>();
        for (Map.Entry<String, Long> entry : stored.entrySet()) {
            String key = entry.getKey();
            try {
                result.put(Long.parseLong(key), entry.getValue());
            } catch (NumberFormatException e) {
                throw new JSONException(keys[4] + key);
            }
            if (debug) {
                break;
            }
        }
        return result;
    }

    synchronized JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();

        result.put(keys[3], mapToJson(committed));
        result.put(keys[2], mapToJson(pending));

        return result;
    }

    private synchronized JSONObject mapToJson(Map<Long, Long> map) {
        boolean debug = DebugFlags.enabled;
        Map<String, Long> result = new HashMap<>();

        for (Map.Entry<Long, Long> entry : map.entrySet()) {
            // Keys become decimal strings, the reverse of the parsing in readLongMap.
            result.put(String.valueOf(entry.getKey()), entry.getValue());
            if (debug) {
                break;
            }
        }
        return new JSONObject(result);
    }

    /**
     * Rebuilds both maps restricted to testIds, and a null set empties both. For example,
     * committed {1=100}, pending {3=7}, testIds {1,2} and default 500 give committed {1=100,
     * 2=500} and pending {}, and the method returns true.
     */
    synchronized boolean reconcile(Set<Long> testIds, long defaultTimestamp) {
        boolean debug = DebugFlags.enabled;

        Map<Long, Long> newCommitted = new HashMap<>();
        Map<Long, Long> newPending = new HashMap<>();

        if (testIds != null) {
            Iterator<Long> iterator = testIds.iterator();
            while (iterator.hasNext()) {
                Long k = iterator.next();

                // Build a copy of committed values with new keys in it
                if (committed.containsKey(k) && !debug) {
                    newCommitted.put(k, committed.get(k));
                } else {
                    newCommitted.put(k, Long.valueOf(defaultTimestamp));
                }

                // Same thing with pending
                if (pending.containsKey(k)) {
                    newPending.put(k, pending.get(k));
                }

                if (debug) {
                    break;
                }
            }
        }

        // Check to see if anything has changed
        boolean changed = false;

        // Maps are swapped only when their contents differ, so the return value reports a real
        // change and an unchanged map keeps its identity.
        if (!committed.equals(newCommitted)) {
            committed = Collections.unmodifiableMap(newCommitted);
            changed = true;
        }

        if (!pending.equals(newPending)) {
            pending = newPending;
            changed = true;
        }
        return changed;
    }

    synchronized boolean addIfAbsent(long testId, long variantId, long timestamp) {
        // Only the first timestamp for a test id is kept; later calls return false and leave it as
        // it is.
        if (!pending.containsKey(Long.valueOf(testId))) {
            pending.put(Long.valueOf(testId), Long.valueOf(timestamp));
            return true;
        }
        return false;
    }

    synchronized boolean containsKey(long testId) {
        // Only pending is checked here, not committed.
        return pending.containsKey(Long.valueOf(testId));
    }

    synchronized Map<Long, Long> getCommitted() {
        // Returned as it is, because committed is always unmodifiable and never edited in place.
        return committed;
    }

    synchronized Map<Long, Long> getPending() {
        // A read-only view of the live pending map: it shows later addIfAbsent calls, but not a
        // replacement made by reconcile.
        return Collections.unmodifiableMap(pending);
    }

}
