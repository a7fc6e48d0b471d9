/*
 * prepare builds a fresh map and swaps it in whole, so getResult never sees one half-built. Both
 * methods lock the instance.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

// Works out the attributes a config is evaluated with: the user's own, with those the config sets over them.
class AttributeEvaluator {
    private Map<String, Object> result = new HashMap<>();

    synchronized void prepare(Map<String, Object> configAttributes, EvaluationContext ctx) {
        Map<String, Object> attributes = new HashMap<>(ctx.getAttributes());
        // Applied after the copy, so a config attribute wins on the same key. For example, a user
        // age of 30 and a config age of 40 give 40.
        attributes.putAll(configAttributes);
        result = attributes;
    }

    synchronized Map<String, Object> getResult() {
        return result;
    }
}
