/*
 * Adds a fixed type and a rule flag to a config item. Its name is whatever encode gives.
 */
package com.apptimize;

import org.json.JSONArray;

// A named item of a test: its name encodes its type, its key where it has one, and its rule flag.
public abstract class BaseEvent extends BaseConfigEvent {
    private final String type;
    protected final boolean createRule;

    protected BaseEvent(String type, boolean createRule, RuleSet ruleSet, Features features) {
        super(ruleSet, features);
        this.type = type;
        this.createRule = createRule;
    }

    @Override
    public String getType() {
        return type;
    }

    public abstract String encode();

    public String getName() {
        return encode();
    }

    static String compose(String type, String key, boolean createRule) {
        // Packs type, key and flag as a JSON array, for example ("tap", "k", true) gives
        // ["tap","k",true].
        return new JSONArray().put(type).put(key).put(createRule).toString();
    }
}
