/*
 * Holds an Integer rule value with its start time and weight. It gives the RuleValue base a JSON
 * key and a type name, both taken from a two-entry table built when the class loads.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * See {@link RuleValue}.
 */
public class IntegerProperty extends RuleValue {

    private final Integer value;

    public IntegerProperty(long startTime, double weight, Integer value) {
        super(startTime, weight);
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }

    @Override
    protected void writeJson(JSONObject json) throws JSONException {
        // Here the value key is keys[0] and the type name is keys[1], which is the reverse of the
        // layout in DoubleProperty.
        json.put(keys[0], value);
    }

    @Override
    protected String getTypeName() {
        return keys[1];
    }
    
    private final static String[] keys;
    static
    {
        String[] strings = new String[2];
        char[] key = { 73, 78, 123, 33, 9 };

        char[] obfuscating = "".toCharArray();
        // Each char is XORed with key[i % 5], so a string longer than five chars starts over at
        // the beginning of the key.
        for (int i = 0; i < obfuscating.length; i++) {
            obfuscating[i] ^= key[i % 5];
        }
        
        strings[0] = new String(obfuscating).intern();

        obfuscating = "".toCharArray();
        for (int i = 0; i < obfuscating.length; i++) {
            obfuscating[i] ^= key[i % 5];
        }
        
        strings[1] = new String(obfuscating).intern();
        
        keys = strings;
    }
}
