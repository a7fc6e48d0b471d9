/*
 * The three factories differ only in the descriptor they build with ResultSet and in the root
 * view: an activity gives its class and its root view, a popup its target's class plus the
 * activity's class, an object its class with a score. The constructor narrows the paths before the
 * factory builds the root node, which receives this binding, so the narrowed snapshot is already
 * in place then. refresh narrows again and tells the node tree, and applyRules gathers every node
 * before running start or end rules.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

// The root of the visual editor's view tree for one screen (an activity, a popup over one, or an object with a
// view): the screen's descriptor, the view paths narrowed to it, and the node of its root view.
public class ViewBinding implements ScanConfig {
    private final BatchItem item;
    private final View root;
    private final NodeFactory factory;
    /**
     * Not final, because refresh replaces it with a new narrowing.
     */
    private PathSet snapshot;
    private final ScanResult node;

    private ViewBinding(BatchItem item, View root, PathSet paths, NodeFactory factory) {
        this.item = item;
        this.root = root;
        this.factory = factory;
        this.snapshot = narrow(paths);
        this.node = factory.createNode(root, this, 0);
    }

    static ViewBinding forActivity(Activity activity, PathSet paths, NodeFactory factory) {
        return new ViewBinding(ResultSet.create(null, activity.getClass(), null),
                ActivityUtils.getRootView(activity), paths, factory);
    }

    static ViewBinding forPopup(PopupView popup, Activity activity, View view, PathSet paths, NodeFactory factory) {
        return new ViewBinding(ResultSet.create(null, popup.getTarget().getClass(), activity.getClass()),
                view, paths, factory);
    }

    static ViewBinding forObject(Object object, View view, Integer score, PathSet paths, NodeFactory factory) {
        return new ViewBinding(ResultSet.createScored(null, object.getClass(), null, score), view, paths, factory);
    }

    private PathSet narrow(PathSet paths) {
        // Narrowing uses the root view and an empty map of original values.
        return paths.filter(item, new ViewContext(factory.getHookRegistry(), root,
                Collections.<BoundProperty<?, ?, ?>, Object>emptyMap()));
    }

    @Override
    public PathSet getSnapshot() {
        return snapshot;
    }

    @Override
    public List<BatchItem> getHierarchy() {
        // Each call builds a new one-element list, so callers may change it without touching this
        // binding.
        List<BatchItem> hierarchy = new ArrayList<>();
        hierarchy.add(item);
        return hierarchy;
    }

    // The screen's descriptor, for targeting.
    public List<BatchItem> getElements() {
        return getHierarchy();
    }

    public JSONObject toJson() throws JSONException {
        return node.toJson();
    }

    // Narrows the view paths anew to this screen and passes them down the tree.
    public void refresh(PathSet paths) {
        snapshot = narrow(paths);
        node.refreshSnapshot();
    }

    // A start or end event on the screen's object runs the rules of that trigger on each node.
    void applyRules(boolean start) {
        // The root is added by hand and collectNodes adds the rest; the set keeps each node once,
        // and a HashSet has no fixed order, so the nodes run in no set order.
        Set<ScanConfig> nodes = new HashSet<>();
        nodes.add(node);
        node.collectNodes(nodes);
        for (ScanConfig each : nodes) {
            // Every collected node is cast to ScanResult, so a node of any other ScanConfig type
            // here throws ClassCastException.
            if (start) {
                ((ScanResult) each).applyStartRules();
            } else {
                ((ScanResult) each).applyEndRules();
            }
        }
    }
}
