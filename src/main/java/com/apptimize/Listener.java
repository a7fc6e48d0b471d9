/*
 * apply recomputes active only for nodes that are ResultSource; any other node leaves the last
 * result in place. Filters run in order, and the first null or false result stops the loop before
 * later filters are evaluated. A node with no filters makes the listener active.
 */
package com.apptimize;

// Evaluates each node's filters for the user: active while every filter of the current node is true.
public class Listener extends Child {
    private final EvaluationContext ctx;
    private boolean active;

    public Listener(EvaluationContext ctx) {
        this.ctx = ctx;
    }

    @Override
    public void apply(TreeNode treenode) {
        if (treenode instanceof ResultSource) {
            active = true;
            for (TargetingCondition filter : ((ResultSource) treenode).getFilters()) {
                Boolean result = filter.evaluate(ctx);
                if (result == null || !result) {
                    active = false;
                    break;
                }
            }
        }
    }

    public boolean isActive() {
        return active;
    }
}
