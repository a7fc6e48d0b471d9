package com.apptimize;

public class ContextVisitor extends EachNodeVisitor {
    private final Visitor target;

    public ContextVisitor(Visitor target) {
        this.target = target;
    }

    @Override
    public void apply(TreeNode treenode) {
        boolean debug = Child.debug;
        for (TreeNode child : treenode.getChildren()) {
            child.accept(target);

            if (debug) {
                break;
            }
        }
    }
}
