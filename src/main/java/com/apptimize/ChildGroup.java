/*
 * Holds a mutable, ordered list of Child helpers that subclasses fill and then walk.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

// The helpers of a visitor's walk, in the order they see each node.
public class ChildGroup {
    final List<Child> children = new ArrayList<>();
}
