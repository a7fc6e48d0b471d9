/*
 * Builds a JSON array of the runtime class names of a view group's direct children.
 */
package com.apptimize;

import android.view.ViewGroup;

import org.json.JSONArray;

// The class names of a group's children, in order.
class ChildrenSerializer {
    static JSONArray serialize(ViewGroup group) {
        // An empty group gives an empty array, and grandchildren are never included.
        JSONArray children = new JSONArray();
        for (int i = 0; i < group.getChildCount(); i++) {
            children.put(group.getChildAt(i).getClass().getName());
        }
        return children;
    }
}
