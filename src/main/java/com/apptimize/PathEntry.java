/*
 * Builds a tree of path steps. create makes an entry for one step and calls addPath with the
 * remaining steps. addPath stores the values when no steps remain, or passes the steps on to the
 * child PathSet. The depth records which update last wrote the entry and is also read as its
 * score. The constructor already sets depth, so the first addPath after create keeps what it adds.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

// A node of a PathSet: one step of the view paths, the values of the paths that end here, the set of steps
// that follow, and the update that last added a path through it, which is its score.
public class PathEntry {
    private final BatchItem item;
    private final List<ValueEntry> values = new ArrayList<>();
    private PathSet childNode = PathSet.create();
    private int depth;

    private PathEntry(BatchItem item, int depth) {
        this.item = item;
        this.depth = depth;
    }

    static PathEntry create(List<BatchItem> rest, List<ValueEntry> values, BatchItem item, int depth) {
        PathEntry entry = new PathEntry(item, depth);
        entry.addPath(rest, values, 0, depth);
        return entry;
    }

    // Adds the path from its start-th step on; the first path of a new update replaces what older ones left.
    void addPath(List<BatchItem> path, List<ValueEntry> values, int start, int depth) {
        // A depth that differs from the stored one clears the values and the child set before
        // adding. For example, an entry written at depth 3 and then reached at depth 4 keeps only
        // the depth-4 paths.
        if (this.depth != depth) {
            this.values.clear();
            childNode = PathSet.create();
            this.depth = depth;
        }
        // start equal to the path's size means every step is used, so the values belong here;
        // otherwise the child set continues from start.
        if (start == path.size()) {
            this.values.addAll(values);
        } else {
            childNode.addPath(path, values, start, depth);
        }
    }

    boolean matchesAt(int depth) {
        return this.depth == depth;
    }

    static Integer getScore(PathEntry entry) {
        return entry.depth;
    }

    static Collection<ValueEntry> getValues(PathEntry entry) {
        return entry.values;
    }

    static BatchItem getItem(PathEntry entry) {
        return entry.item;
    }

    static PathSet getChildNode(PathEntry entry) {
        return entry.childNode;
    }
}
