/*
 * Holds the rules and features that all config items share, and turns an item into JSON. A
 * ConfigEvent gives back the payload it keeps. Any other item is built from its type, rules,
 * features and the subclass's own properties. As a leaf node, it hands itself to a visitor and has
 * no children.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// An item of a test: its type, its filter and primary rules, and its properties; a leaf of the config tree.
public abstract class BaseConfigEvent implements TreeNode {
    // A flag the build left in the loops over items; it stays false.
    static boolean controlFlag;
    // The key of the type; left empty, as the keys of the items' properties.
    private static final String TYPE = "";

    private final RuleSet rules;
    private final Features features;

    protected BaseConfigEvent(RuleSet rules, Features features) {
        this.rules = rules;
        this.features = features;
    }

    public abstract String getType();

    protected void writeProperties(JSONObject properties) throws JSONException {
    }

    // Reads an item. No kind of item in this code has a reader of its own, so each keeps its JSON as a ConfigEvent.
    static BaseConfigEvent fromJson(JSONObject json, SdkContext context) {
        return new ConfigEvent(json, null);
    }

    public JSONObject toJson() throws JSONException {
        // A ConfigEvent is written back from the payload it was read with, not rebuilt from the
        // fields, so items read by fromJson leave the other writers unused.
        if (this instanceof ConfigEvent) {
            return ConfigEvent.getPayload((ConfigEvent) this);
        }
        JSONObject json = new JSONObject();
        // Writes the type, then rules, then features, then the subclass's properties into one
        // object. JSONObject.put replaces a key already present, so a later writer wins over an
        // earlier one on the same key.
        json.put(TYPE, getType());
        rules.writeJson(json);
        features.writeJson(json);
        writeProperties(json);
        return json;
    }

    static String describe(String name) {
        // For example, describe("x") gives 'x'.
        return "'" + name + "'";
    }

    @Override
    public boolean accept(Visitor visitor) {
        // Gives the visitor's answer back to the caller, so the visitor decides whether the walk
        // goes on past this item.
        return visitor.visit(this);
    }

    @Override
    public List<TreeNode> getChildren() {
        // A leaf, so a walk never goes below an item.
        return Collections.emptyList();
    }
}
