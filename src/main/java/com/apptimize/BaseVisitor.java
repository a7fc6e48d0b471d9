/*
 * Sends each node to the typed method for its kind, and returns that method's answer as whether
 * the walk goes on.
 */
package com.apptimize;

// A visitor with one call per kind of node, each going on by default.
public abstract class BaseVisitor implements Visitor {
    @Override
    public boolean visit(TreeNode node) {
        // The first matching instanceof check wins, in this order. A node of none of these kinds
        // is passed over with true.
        if (node instanceof TestDefinition) {
            return visitEntry((TestDefinition) node);
        } else if (node instanceof BaseConfigEvent) {
            return visitItem((BaseConfigEvent) node);
        } else if (node instanceof SettingsBundle) {
            return visitGroup((SettingsBundle) node);
        } else if (node instanceof Trigger) {
            return forwardEvent((Trigger) node);
        }
        return true;
    }

    public boolean visitEntry(TestDefinition entry) {
        return true;
    }

    public boolean visitItem(BaseConfigEvent item) {
        return true;
    }

    public boolean visitGroup(SettingsBundle group) {
        return true;
    }

    public boolean forwardEvent(Trigger event) {
        return true;
    }
}
