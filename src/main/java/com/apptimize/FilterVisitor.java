/*
 * enabled, gate and listener are set after construction and must be set before visit: enabled for
 * every node, gate and listener for result sources.
 */
package com.apptimize;

// Lets a node through to the next visitor when the walk is on for it: a test and what lies under it when the
// switch is on; a group or rollout when the gate decides (preview) or its filters hold. It answers whether the node
// passed; with no next visitor that answer is all it gives.
class FilterVisitor implements Visitor {
    private final Visitor next;
    Listener listener;
    Gate gate;
    Switch enabled;

    FilterVisitor(Visitor next) {
        this.next = next;
    }

    @Override
    public boolean visit(TreeNode node) {
        // A ResultSource that is not a test passes once the gate holds ids, without asking the
        // listener. A test ignores the gate and follows only the switch.
        boolean passed = node instanceof TestDefinition || !(node instanceof ResultSource)
                ? enabled.get()
                : gate.isDecided() || listener.isActive();
        // A node that fails is not handed on, so nothing beneath it is visited through next.
        if (passed && next != null) {
            node.accept(next);
        }
        return passed;
    }
}
