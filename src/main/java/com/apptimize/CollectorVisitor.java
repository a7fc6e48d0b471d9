package com.apptimize;

import java.util.ArrayDeque;
import java.util.Deque;

// Walks the config tree with a visitor: at each node its helpers see the node first, then the visitor; the walk
// goes on into the children of a node that the visitor lets it into.
class CollectorVisitor extends ChildGroup implements Visitor {
    private final Visitor visitor;
    private final Deque<TreeNode> parents = new ArrayDeque<>();

    CollectorVisitor(Visitor visitor) {
        this.visitor = visitor;
    }

    CollectorVisitor add(Child helper) {
        children.add(helper);
        return this;
    }

    // The node whose children the walk is in; null at the root.
    TreeNode getParent() {
        return parents.peek();
    }

    @Override
    public boolean visit(TreeNode node) {
        for (Child helper : children) {
            helper.apply(node);
        }
        if (node.accept(visitor)) {
            parents.push(node);
            for (TreeNode child : node.getChildren()) {
                child.accept(this);
            }
            parents.pop();
        }
        return true;
    }
}
