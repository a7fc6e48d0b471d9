/*
 * Adapts Visitor: visit hands every node to apply and returns true, so a walk driven by that
 * result never stops early.
 */
package com.apptimize;

// A visitor that does the same with each node, whatever its kind, and always goes on.
public abstract class EachNodeVisitor implements Visitor {
    public abstract void apply(TreeNode node);

    @Override
    public boolean visit(TreeNode node) {
        apply(node);
        return true;
    }
}
