/*
 * Each time the walk applies it, it copies the visitor's current parent, which get then returns.
 */
package com.apptimize;

// Keeps the parent of the node the experiment walk is at: the node whose children the walk is in.
class ParentTracker extends Child {
    ExperimentVisitor visitor;
    private TreeNode parent;

    @Override
    public void apply(TreeNode treenode) {
        // Ignores the node passed in; visitor must be set before the first apply.
        parent = visitor.getParent();
    }

    TreeNode get() {
        return parent;
    }
}
