/*
 * A Runnable that removes one property's entry from a binding node's boundValues. The view is
 * stored in a field but is not read by run.
 */
package com.apptimize;

import android.view.View;

// The app set a property that the editor changed: forget the original value kept for it, so that the next
// application of the changes keeps the app's value as the original.
class ClearValueTask implements Runnable {
    final ViewBindingNode node;
    final BoundProperty<?, ?, ?> property;
    final View view;

    ClearValueTask(ViewBindingNode node, BoundProperty<?, ?, ?> property, View view) {
        this.node = node;
        this.property = property;
        this.view = view;
    }

    @Override
    public void run() {
        node.boundValues.remove(property);
    }
}
