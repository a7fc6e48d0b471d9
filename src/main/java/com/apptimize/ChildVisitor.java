/*
 * Visitor step that passes each visited node to the children of its owning group, calling their
 * apply methods in the iteration order of owner.children.
 */
package com.apptimize;

import java.util.Iterator;

class ChildVisitor extends EachNodeVisitor {
    /**
     * The group's children list is read afresh on every apply, so changes to it show up on the
     * next visit.
     */
    final ChildGroup owner;

    ChildVisitor(ChildGroup group) {
        this.owner = group;
    }

    @Override
    public void apply(TreeNode node) {
        boolean breakFlag = Child.debug;

        for (Iterator iterator = owner.children.iterator(); iterator.hasNext(); ) {
            Child child = (Child) iterator.next();

            child.apply(node);

            if (breakFlag) {
                break;
            }
        }
    }
}
