/*
 * Runnable that writes one bound property value to a view while the node's applying flag is set,
 * so the node can tell its own write from the app's. The flag's earlier value is saved and
 * restored in finally, so a nested apply leaves it set and a failure still restores it.
 */
package com.apptimize;

import android.view.View;

import org.json.JSONException;

// Sets a property of a node's view; the node ignores the hooked setter call that this makes.
class ApplyValueTask implements Runnable {
    final ViewBindingNode node;
    final BoundProperty<?, ?, ?> property;
    final View view;
    final Object value;

    ApplyValueTask(ViewBindingNode node, BoundProperty<?, ?, ?> property, View view, Object value) {
        this.node = node;
        this.property = property;
        this.view = view;
        this.value = value;
    }

    @Override
    public void run() {
        boolean saved = node.applying;
        node.applying = true;
        try {
            property.setValue(view, value);
        } catch (JSONException | StaleViewException e) {
            Logger.warn(ViewBindingNode.TAG, "Can't set " + property.getName(), e);
        } finally {
            node.applying = saved;
        }
    }
}
