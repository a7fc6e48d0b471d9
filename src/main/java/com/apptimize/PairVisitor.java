/*
 * Visitor step that lets two visitors visit the same node, always first and then second.
 */
package com.apptimize;

public class PairVisitor extends EachNodeVisitor {
    protected Visitor first;
    protected Visitor second;

    public PairVisitor(Visitor first, Visitor second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void apply(TreeNode treenode) {
        treenode.accept(first);
        treenode.accept(second);
    }
}
