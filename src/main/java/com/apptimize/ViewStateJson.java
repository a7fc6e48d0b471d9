/*
 * Writes four keys in its constructor from the view's own getters, with alpha cast from float to
 * double. A failing put is logged as a warning, and the object keeps the keys put before it.
 */
package com.apptimize;

import android.view.View;

import org.json.JSONException;

// The state of a tracked view as the dashboard gets it: shown, enabled, selected and its alpha.
class ViewStateJson extends org.json.JSONObject {
    ViewStateJson(ViewBindingNode node, View view) {
        try {
            put("shown", view.isShown());
            put("enabled", view.isEnabled());
            put("selected", view.isSelected());
            put("alpha", (double) view.getAlpha());
        } catch (JSONException e) {
            Logger.warn(ViewBindingNode.TAG, "View state not written", e);
        }
    }
}
