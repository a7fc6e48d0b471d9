package com.apptimize;

// Keeps the test whose items the walk is in; none outside a test.
public class Scope extends Child {
    private TestDefinition current;

    @Override
    public void apply(TreeNode treenode) {
        if (treenode instanceof TestDefinition) {
            current = (TestDefinition) treenode;
        } else if (!(treenode instanceof BaseConfigEvent)) {
            current = null;
        }
    }

    public TestDefinition get() {
        return current;
    }
}
