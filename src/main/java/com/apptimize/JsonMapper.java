/*
 * Two private helpers do the recursion: toPlain turns a JSONObject into a Map, a JSONArray into a
 * List and JSON null into Java null, and toJsonValue does the reverse. The public methods walk one
 * level and hand every value to these helpers, so nesting of any depth converts. readMap stands
 * apart, pulling entries of one type from a single nested object.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Converts between org.json values and plain maps and lists, nested values included.
class JsonMapper {

    /**
     * A new HashMap is made on each call, so the JSON key order is not kept.
     */
    static Map<String, Object> toMap(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toPlain(json.opt(key)));
        }
        return map;
    }

    static List<Object> convert(JSONArray array) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(toPlain(array.opt(i)));
        }
        return list;
    }

    static JSONObject toJson(Map<?, ?> map) throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            // Keys become strings through String.valueOf, so keys 1 and "1" land on one JSON key
            // and only one of their values stays.
            json.put(String.valueOf(entry.getKey()), toJsonValue(entry.getValue()));
        }
        return json;
    }

    static JSONObject convert(Map<?, ?> map) throws JSONException {
        return toJson(map);
    }

    static JSONArray convert(List<?> list) throws JSONException {
        JSONArray array = new JSONArray();
        for (Object value : list) {
            array.put(toJsonValue(value));
        }
        return array;
    }

    // The entries of the object under the tag whose values have the given type.
    static <T> Map<String, T> readMap(String tag, JSONObject json, Class<T> type) {
        Map<String, T> map = new HashMap<>();
        JSONObject object = json.optJSONObject(tag);
        // A missing tag, or a value there that is not an object, gives an empty map, never null.
        if (object == null) {
            return map;
        }
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = object.opt(key);
            // Numbers may be stored as Integer or Double, so for Long they are converted first: 5
            // is kept and 3.7 becomes 3.
            if (type == Long.class && value instanceof Number) {
                value = ((Number) value).longValue();
            }
            // Values of any other type are left out silently.
            if (type.isInstance(value)) {
                map.put(key, type.cast(value));
            }
        }
        return map;
    }

    private static Object toPlain(Object value) {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return convert((JSONArray) value);
        }
        return value == JSONObject.NULL ? null : value;
    }

    private static Object toJsonValue(Object value) throws JSONException {
        if (value instanceof Map) {
            return toJson((Map<?, ?>) value);
        }
        if (value instanceof List) {
            return convert((List<?>) value);
        }
        return value == null ? JSONObject.NULL : value;
    }
}
