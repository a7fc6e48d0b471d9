/*
 * Abstract base for typed rule values that carry a timestamp and a weight and round-trip through
 * JSON. toJson writes the shared fields and the type name, then lets the subclass add its own
 * fields through writeJson. fromJson reads the shared fields, picks one of five concrete
 * subclasses by a type string, and reads that subclass's value. Field names and type strings come
 * from a static table filled by decode when the class loads.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class RuleValue {

    /**
     * toJson writes this string, and fromJson compares strings of the same kind to choose a
     * subclass.
     */
    protected abstract String getTypeName();

    /**
     * Called by toJson after the shared fields are written, so subclasses add their own fields to
     * the same object.
     */
    protected abstract void writeJson(JSONObject json) throws JSONException;

    public static boolean enabled;


    private final long timestamp;

    private final double weight;

    RuleValue(long timestamp, double weight) {
        this.timestamp = timestamp;
        this.weight = weight;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public double getWeight() {
        return weight;
    }

    public static Object toJsonValue(RuleValue value) throws JSONException {
        // A null value becomes JSONObject.NULL, so it can still be stored as a JSON value.
        return value == null ? JSONObject.NULL : value.toJson();
    }

    private static final String[] keys;
    static {
        String[] encoded = {
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", ""
        };
        String[] keys2 = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            keys2[i] = decode(encoded[i]);
        }
        keys = keys2;
    }

    // Lookup keys are stored XOR-encoded
    private static String decode(String encoded) {
        // Each character is XORed with a key chosen by its index modulo 5; for example, index 7
        // gives 7 % 5 = 2 and key 75. The result is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 96;
                    break;
                case 2:
                    key = 75;
                    break;
                case 3:
                    key = 80;
                    break;
                default:
                    key = 121;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(keys[0], timestamp);
        json.put(keys[2], weight);
        json.put(keys[1], getTypeName());
        // The subclass writes last, so it can add fields to the object after the shared ones are
        // in place.
        writeJson(json);
        return json;
    }

    public static RuleValue fromJson(JSONObject json, String type) throws JSONException {
        // A caller that already knows the type passes it in; otherwise the type is read from the
        // object itself.
        if(type == null) {
            type = json.getString(keys[10]);
        }

        long timestamp = json.getLong(keys[4]);
        double weight = json.getDouble(keys[13]);

        if (keys[11].equals(type)) {
            return new StringValue(timestamp, weight,
                    json.getString(keys[15]));
        } else if (keys[7].equals(type)) {
            String value = null;
            // Nullable kinds check isNull first, so a JSON null or a missing field gives a null
            // value.
            if (!json.isNull(keys[12])) {
                value = json.getString(keys[17]);
            }
            return new NullableStringValue(timestamp, weight, value);
        } else if (keys[19].equals(type)) {
            Integer value = null;
            if (!json.isNull(keys[9])) {
                value = json.getInt(keys[6]);
            }
            return new IntegerProperty(timestamp, weight, value);
        } else if (keys[3].equals(type)) {
            Double number = null;
            if (!json.isNull(keys[5])) {
                number = json.getDouble(keys[14]);
            }
            return new DoubleProperty(timestamp, weight, number);
        } else if (keys[18].equals(type)) {
            // A missing field, or one that is not an array, becomes an empty array instead of an
            // error.
            JSONArray array = json.optJSONArray(keys[16]);
            if (array == null) {
                array = new JSONArray();
            }
            return new ArrayValue(timestamp, weight, Wrapper.wrap(array));
        }
        // Any type string not matched above is rejected with a JSONException.
        throw new JSONException(keys[8]);
    }

}
