/*
 * Builds the wanted values per property from the node's current matches. It then restores and
 * forgets each saved original that no match sets now, and saves any missing original before
 * writing the new value. node.boundValues is the state shared between runs that makes undoing
 * possible, and node.applying stays raised while this run writes.
 */
package com.apptimize;

import android.view.View;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;

// Applies to a node's view the property values that its paths set, once the view is laid out: keeps the
// original value of each property it changes first, and restores the original of each property no path sets now.
class LayoutTask implements Runnable {
    final ViewBindingNode node;
    final View view;

    LayoutTask(ViewBindingNode node, View view) {
        this.node = node;
        this.view = view;
    }

    @Override
    public void run() {
        Map<BoundProperty<?, ?, ?>, Object> changes = new HashMap<>();
        for (ValueEntry match : node.snapshot.getMatches()) {
            if (match instanceof KeyedValueEntry) {
                KeyedValueEntry change = (KeyedValueEntry) match;
                // Keys the registry can't map on this view are dropped, and two matches for one
                // property keep the one iterated last.
                BoundProperty<?, ?, ?> property = node.registry.findProperty(view, change.getKey());
                if (property != null) {
                    changes.put(property, change.getValue());
                }
            }
        }

        // The earlier flag is put back in finally rather than cleared, so a run started while
        // another was writing leaves it raised.
        boolean saved = node.applying;
        node.applying = true;
        try {
            Iterator<Map.Entry<BoundProperty<?, ?, ?>, Object>> originals = node.boundValues.entrySet().iterator();
            while (originals.hasNext()) {
                Map.Entry<BoundProperty<?, ?, ?>, Object> original = originals.next();
                if (!changes.containsKey(original.getKey())) {
                    set(original.getKey(), original.getValue());
                    originals.remove();
                }
            }
            for (Map.Entry<BoundProperty<?, ?, ?>, Object> change : changes.entrySet()) {
                BoundProperty<?, ?, ?> property = change.getKey();
                // The original is read only once per property, so a value written by an earlier
                // run isn't taken for it: text A set to B, then to C, still restores A.
                if (!node.boundValues.containsKey(property)) {
                    node.boundValues.put(property, property.getValue(view));
                }
                set(property, change.getValue());
            }
        } catch (JSONException | StaleViewException e) {
            Logger.warn(ViewBindingNode.TAG, "Can't read a property of " + view.getClass().getName(), e);
        } finally {
            node.applying = saved;
        }
    }

    private void set(BoundProperty<?, ?, ?> property, Object value) {
        try {
            property.setValue(view, value);
        } catch (JSONException | StaleViewException e) {
            Logger.warn(ViewBindingNode.TAG, "Can't set " + property.getName(), e);
        }
    }
}
