/*
 * Process-wide registry behind one class lock: register appends the variable to the list for its
 * name, keeping duplicates and the order in which names were first seen. getVariables returns a
 * fresh copy of the map and of each list, so callers can iterate or change it without holding the
 * lock. The variable objects themselves are shared, not copied.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// The variables the app declared (those built to register), by name; one name may be declared more than once.
class VariableRegistry {
    private static final Map<String, List<ApptimizeVar>> variables = new LinkedHashMap<>();

    static synchronized void register(ApptimizeVar variable) {
        List<ApptimizeVar> named = variables.get(variable.getName());
        if (named == null) {
            named = new ArrayList<>();
            variables.put(variable.getName(), named);
        }
        named.add(variable);
    }

    static synchronized Map<String, List<ApptimizeVar>> getVariables() {
        Map<String, List<ApptimizeVar>> copy = new LinkedHashMap<>();
        for (Map.Entry<String, List<ApptimizeVar>> entry : variables.entrySet()) {
            copy.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
        return copy;
    }
}
