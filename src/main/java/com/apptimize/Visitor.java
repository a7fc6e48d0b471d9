/*
 * The node comes typed as TreeNode, so a visitor that needs the concrete kind tests it with
 * instanceof.
 */
package com.apptimize;

// A visitor of the config tree's nodes; it answers whether the walk goes on into the node's children.
public interface Visitor {
    boolean visit(TreeNode node);
}
