/*
 * Holds a Double rule value with its start time and weight. It gives the RuleValue base a JSON key
 * for the value and a type name, both read from a static two-entry table that is built when the
 * class loads.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * See {@link RuleValue}.
 */
public class DoubleProperty extends RuleValue {

    private final Double value;

    public DoubleProperty(long startTime, double weight, Double value) {
        super(startTime, weight);
        this.value = value;
    }

    public Double getValue() {
        return value;
    }

    @Override
    protected void writeJson(JSONObject json) throws JSONException {
        // The value goes under keys[1], while getTypeName uses keys[0], so swapping the two
        // entries would mislabel the JSON.
        json.put(keys[1], value);
    }

    @Override
    protected String getTypeName() {
        return keys[0];
    }
    
    private final static String[] keys;
    static
    {
        String[] strings = new String[2];
        // Five-entry key, applied to each source string by cycling through it with the index
        // modulo 5.
        char[] key = { 16, 70, 9, 89, 81 };

        char[] obfuscating = "".toCharArray();
        for (int charIndex = 0; charIndex < obfuscating.length; charIndex++) {
            // The XOR changes the array returned by toCharArray, not the string literal itself.
            obfuscating[charIndex] ^= key[charIndex % 5];
        }
        
        strings[0] = new String(obfuscating).intern();

        obfuscating = "".toCharArray();
        for (int charIndex = 0; charIndex < obfuscating.length; charIndex++) {
            obfuscating[charIndex] ^= key[charIndex % 5];
        }
        
        strings[1] = new String(obfuscating).intern();
        
        keys = strings;
    }
}
