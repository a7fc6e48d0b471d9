/*
 * Drives a depth-first walk over TreeNodes. visit runs the Child helpers on a node, then lets the
 * wrapped visitor decide through accept whether the walk descends. While it descends, a stack of
 * ancestors is kept so that getParent can report the current parent.
 */
package com.apptimize;

import java.util.ArrayDeque;
import java.util.Deque;

// Walks the config tree with a visitor: at each node its helpers (a ChildVisitor over them) see the node first, then
// the visitor; the walk goes on into the children (a ContextVisitor: each takes this walk) of a node that the visitor
// lets it into.
class CollectorVisitor extends ChildGroup implements Visitor {
    private final Visitor visitor;
    private final Deque<TreeNode> parents = new ArrayDeque<>();
    private final ChildVisitor helpers = new ChildVisitor(this);
    private final ContextVisitor walk = new ContextVisitor(this);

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
        helpers.apply(node);
        if (node.accept(visitor)) {
            // The node is pushed before its children are walked and popped after, so getParent
            // returns this node during the nested visits.
            parents.push(node);
            walk.apply(node);
            parents.pop();
        }
        // Returns true whatever the wrapped visitor decided.
        return true;
    }
}
