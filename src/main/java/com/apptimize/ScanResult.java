/*
 * Extends what a node hands down with the node's own upkeep. That covers refreshing from a new
 * parent source, rebuilding its children, gathering nodes into a caller's set, reacting to hooked
 * property calls, applying rules and writing itself as JSON.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

// A node of the visual editor's view tree: one tracked view, with the nodes of its children.
public interface ScanResult extends ScanConfig {
    void refresh();

    void refreshSnapshot();

    void update(ScanConfig source, Integer index);

    void markDetached();

    JSONObject toJson() throws JSONException;

    void rebuildChildren();

    void collectNodes(Set<ScanConfig> nodes);

    void updateIfDirty(boolean force, Set<ScanConfig> nodes);

    void onMethodCalled(BoundProperty<?, ?, ?> property, Method method);

    void applyStartRules();

    void applyEndRules();
}
