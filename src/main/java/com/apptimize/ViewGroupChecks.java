/*
 * True exactly when the group is an AdapterView, such as a ListView; a null group gives false, as
 * instanceof does.
 */
package com.apptimize;

import android.view.ViewGroup;
import android.widget.AdapterView;

// Whether a group places its children by an adapter, so that a child's index is its position in the adapter.
class ViewGroupChecks {
    static boolean isViewGroup(ViewGroup group) {
        return group instanceof AdapterView;
    }
}
