/*
 * Called on every node the walk applies it to, it updates the one field that get returns.
 */
package com.apptimize;

// Keeps the test whose items the walk is in; none outside a test.
public class Scope extends Child {
    private TestDefinition current;

    @Override
    public void apply(TreeNode node) {
        // Items leave current unchanged, so they see their test. Any other node, such as a group
        // or rollout, clears it.
        if (node instanceof TestDefinition) {
            current = (TestDefinition) node;
        } else if (!(node instanceof BaseConfigEvent)) {
            current = null;
        }
    }

    public TestDefinition get() {
        return current;
    }
}
