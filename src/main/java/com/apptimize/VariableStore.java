/*
 * Records each test in a synchronized set, and add reports whether it is new: false for null and
 * for one already shown, so a caller can act on a test only the first time.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

// The tests whose view changes or rules the visual editor has put on screen.
public class VariableStore {
    final ActivityViewTracker tracker;
    private final Set<Object> shown = Collections.synchronizedSet(new HashSet<>());

    public VariableStore(ActivityViewTracker tracker) {
        this.tracker = tracker;
    }

    public boolean add(Object variable) {
        return variable != null && shown.add(variable);
    }
}
