/*
 * Visitor step that sends the wrapped target visitor to a node's direct children in order; the
 * node itself is not visited.
 */
package com.apptimize;

public class ContextVisitor extends EachNodeVisitor {
    private final Visitor target;

    public ContextVisitor(Visitor target) {
        this.target = target;
    }

    @Override
    public void apply(TreeNode node) {
        boolean debug = Child.debug;
        for (TreeNode child : node.getChildren()) {
            child.accept(target);

            if (debug) {
                break;
            }
        }
    }
}
