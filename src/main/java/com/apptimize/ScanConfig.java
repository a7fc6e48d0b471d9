/*
 * Defines the two reads a node offers its children: the narrowed path set, and a copy of the
 * descriptor chain leading to it.
 */
package com.apptimize;

import java.util.List;

// What a node of the visual editor's view tree gives the nodes under it: the paths narrowed down to it, and the
// descriptors of the path from the screen to it.
public interface ScanConfig {
    PathSet getSnapshot();

    // A new list that the caller may extend.
    List<BatchItem> getHierarchy();
}
