/*
 * Wraps a RuleSet and sends every call to it, so reading, writing and listing behave just as the
 * RuleSet's do.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// The primary rules of a config node: RuleSet's sibling, read from and written into the same parent object.
// Its keys are as unknown as RuleSet's (left empty), so it reads them through a RuleSet.
public class Features {
    /**
     * A shared instance over RuleSet.EMPTY, for a node that has no primary rules.
     */
    public static final Features DEFAULT = new Features(RuleSet.EMPTY);

    private final RuleSet rules;

    /**
     * Private, so instances come only from DEFAULT and fromJson.
     */
    private Features(RuleSet rules) {
        this.rules = rules;
    }

    static Features fromJson(JSONObject json, SdkContext context) throws JSONException {
        return new Features(RuleSet.fromJson(json, context));
    }

    void writeJson(JSONObject target) throws JSONException {
        rules.writeJson(target);
    }

    List<TargetingCondition> getAll() {
        return rules.getAll();
    }
}
