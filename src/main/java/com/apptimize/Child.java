/*
 * Declares an abstract hook that is handed each tree node through apply; each subclass decides
 * what to keep from the node.
 */
package com.apptimize;

// A helper of a visitor's walk: it sees each node before the visitor does and keeps what it needs from it.
public abstract class Child {
    // A flag the build left in the walk's loops; it stays false.
    static boolean debug;

    public abstract void apply(TreeNode node);
}
