/*
 * Works with Visitor so that a walk over the config tree goes node by node: accept dispatches to
 * the visitor, and getChildren gives the next level.
 */
package com.apptimize;

import java.util.List;

// A node of the config tree (a test, its items, a group, a rollout): it takes a visitor and has children.
public interface TreeNode {
    // Hands this node to the visitor; the answer is the visitor's.
    boolean accept(Visitor visitor);

    List<TreeNode> getChildren();
}
