/*
 * apply records, for each test node it sees, whether that test's id is chosen. isOpen reports the
 * last test seen and is false before any.
 */
package com.apptimize;

import java.util.Set;

// Chosen test ids, when there are any, decide which tests pass: a test passes when its id is among them.
public class Gate extends Child {
    private final Set<Long> ids;
    private boolean open;

    public Gate(Set<Long> ids) {
        this.ids = ids;
    }

    @Override
    public void apply(TreeNode node) {
        if (node instanceof TestDefinition) {
            // With ids {7}, a test with id 7 opens the gate and a later test with id 8 shuts it
            // again; non-test nodes leave it as it was.
            open = ids.contains(((TestDefinition) node).getId());
        }
    }

    public boolean isDecided() {
        // True once any id is chosen, whether or not the current test is among them.
        return !ids.isEmpty();
    }

    public boolean isOpen() {
        return open;
    }
}
