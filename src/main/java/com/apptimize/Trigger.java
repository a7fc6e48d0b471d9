/*
 * Leaf node of the config tree: getChildren is always empty, and accept hands the node straight to
 * the visitor. fromJson keeps the given JSON object itself, and toJson returns that same object,
 * so a change made through either is seen by both.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

// A trigger of a settings group: a payload the walk over the config forwards, kept and written back as it came.
public class Trigger implements TreeNode {
    private final JSONObject payload;

    private Trigger(JSONObject payload) {
        this.payload = payload;
    }

    static Trigger fromJson(JSONObject json, SdkContext context) {
        return new Trigger(json);
    }

    JSONObject toJson() {
        return payload;
    }

    @Override
    public boolean accept(Visitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public List<TreeNode> getChildren() {
        return Collections.emptyList();
    }
}
