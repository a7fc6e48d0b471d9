/*
 * Adds a key to a BaseEvent. The key joins the type and createRule flag in encode's compose call,
 * and it is put into the JSON properties under a fixed name after the parent's properties are
 * written.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>An event carrying a key, which is also written to its JSON properties.</p>
 */
public abstract class TaggedEvent extends BaseEvent {

    protected final String key;
    private static final String JSON_KEY = decodeString("");

    public TaggedEvent(String type, String key, boolean createRule, RuleSet ruleSet, Features features) {
        super(type, createRule, ruleSet, features);
        this.key = key;
    }

    @Override
    public String encode() {
        return compose(getType(), key, createRule);
    }

    @Override
    protected void writeProperties(JSONObject properties) throws JSONException {
        // Parent properties go in first, so putting the key afterwards replaces any entry the
        // parent wrote under the same name.
        super.writeProperties(properties);
        properties.put(JSON_KEY, key);
    }

    public String getKey() {
        return key;
    }

    /**
     * Uses the same positional XOR scheme with its own five masks, cycling by index modulo 5; an
     * input of n characters yields n characters.
     */
    private static String decodeString(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 10;
                    break;
                case 1:
                    mask = 100;
                    break;
                case 2:
                    mask = 46;
                    break;
                case 3:
                    mask = 103;
                    break;
                default:
                    mask = 19;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

}
