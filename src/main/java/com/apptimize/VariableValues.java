/*
 * One EnumMap from kind to a name-to-value map, with all access under the object's lock. putValues
 * merges into the DEFAULT kind, record sets one name in any kind, and both create the inner map on
 * first use. getValues returns a copy so callers read outside the lock. The static getters treat a
 * null Apptimize.sdk as having no value.
 */
package com.apptimize;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

// The running library's values by kind and name: the app's values come in through putValues; look-ups read them.
class VariableValues {
    private final Map<Events, Map<String, Object>> values = new EnumMap<>(Events.class);

    synchronized void putValues(Map<String, Object> newValues) {
        Map<String, Object> current = values.get(Events.DEFAULT);
        if (current == null) {
            current = new HashMap<>();
            values.put(Events.DEFAULT, current);
        }
        current.putAll(newValues);
    }

    synchronized Map<String, Object> getValues(Events kind) {
        Map<String, Object> current = values.get(kind);
        // An absent kind gives an immutable empty map, so a caller that writes to it gets
        // UnsupportedOperationException; otherwise a copy, so later writes don't reach the caller.
        return current == null ? Collections.<String, Object>emptyMap() : new HashMap<>(current);
    }

    // A variable's value in the running library, as text; null when it has none (not started, or no value).
    static String getCurrentValue(ApptimizeVar variable) {
        VariableValues values = Apptimize.sdk;
        Object value = values == null ? null : values.getValues(Events.DEFAULT).get(variable.getName());
        return value == null ? null : value.toString();
    }

    static Object getDefaultValue(ApptimizeVar variable) {
        return variable.getDefaultValue();
    }

    // A value of one kind recorded under its name (a string property a hooked call set, for one).
    synchronized void record(Events kind, String name, Object value) {
        Map<String, Object> current = values.get(kind);
        if (current == null) {
            current = new HashMap<>();
            values.put(kind, current);
        }
        current.put(name, value);
    }
}
