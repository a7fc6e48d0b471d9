package com.apptimize;

import java.util.ArrayList;

/**
 * A list that starts out holding the root component.
 */
class RootComponentList extends ArrayList<BatchItem> {
  final ActivityViewTracker tracker;
  final BatchItem rootComponent;

  RootComponentList(ActivityViewTracker tracker, BatchItem root) {
    super();
    this.tracker = tracker;
    this.rootComponent = root;
    this.add(rootComponent);
  }
}
