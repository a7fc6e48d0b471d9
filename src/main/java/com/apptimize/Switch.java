/*
 * Recomputes its on flag each time apply sees a test or settings node; any other node leaves the
 * flag unchanged.
 */
package com.apptimize;

// Whether the current test is on: as the gate says when it decides, else as the filters say. A group (and its
// triggers) is on when the gate decides (a preview) or its filters hold.
public class Switch extends Child {
    /**
     * gate and listener are set from outside and must be set before apply runs.
     */
    Gate gate;
    Listener listener;
    ParentTracker tracker;
    private boolean on;

    @Override
    public void apply(TreeNode node) {
        if (node instanceof TestDefinition) {
            on = gate.isDecided() ? gate.isOpen() : listener.isActive();
        } else if (node instanceof SettingsBundle) {
            on = gate.isDecided() || listener.isActive();
        }
    }

    public Boolean get() {
        // False until apply has set it.
        return on;
    }
}
