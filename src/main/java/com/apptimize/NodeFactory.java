/*
 * createNode picks the node type, refreshes the node and records it in a WeakHashMap from view to
 * node, which findNode reads. The map's weak keys keep it from holding a view alive after the app
 * drops it. Both accesses lock the map because WeakHashMap is not synchronized. Nodes get the
 * shared registry, executor and variable store through this factory's getters.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

import java.util.Map;
import java.util.WeakHashMap;

// Builds the nodes of the visual editor's view tree, with the services they share: a node for each view, one that
// indexes its children by their adapter positions for adapter-backed groups. Keeps the node of each view so that
// a hooked setter reaches it.
public class NodeFactory {
    private final HookRegistry registry;
    private final TaskExecutor executor;
    private final VariableStore variables;
    private final Map<View, ScanResult> nodes = new WeakHashMap<>();

    // The app's class loader and the library's context are not needed to build nodes.
    public NodeFactory(ClassLoader loader, HookRegistry registry, TaskExecutor executor, VariableStore variables,
                       SdkContext context) {
        this.registry = registry;
        this.executor = executor;
        this.variables = variables;
    }

    public HookRegistry getHookRegistry() {
        return registry;
    }

    public TaskExecutor getTaskExecutor() {
        return executor;
    }

    public VariableStore getVariableStore() {
        return variables;
    }

    /**
     * Only a null view is excluded; every non-null view is tracked.
     */
    public boolean shouldTrack(View view) {
        return view != null;
    }

    // A node for the view under the parent, with the nodes of the views under it.
    public ScanResult createNode(View view, ScanConfig parent, int index) {
        // A ViewGroup becomes a ViewGroupScanner only if ViewGroupChecks.isViewGroup accepts it;
        // any other group gets a plain ViewBindingNode, like any view.
        ViewBindingNode node = view instanceof ViewGroup && ViewGroupChecks.isViewGroup((ViewGroup) view)
                ? new ViewGroupScanner((ViewGroup) view, parent, index, this)
                : new ViewBindingNode(view, parent, index, this);
        // Refresh runs before the node is recorded, so findNode can't return the node until its
        // first refresh is done; a later call for the same view replaces the stored node.
        node.refresh();
        synchronized (nodes) {
            nodes.put(view, node);
        }
        return node;
    }

    ScanResult findNode(View view) {
        synchronized (nodes) {
            return nodes.get(view);
        }
    }
}
