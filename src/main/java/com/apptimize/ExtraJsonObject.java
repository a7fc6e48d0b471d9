/*
 * JSON object that, on construction, puts the owner's app id under one fixed key, so each instance
 * starts with that single entry. A JSONException from put is passed on to the caller.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class ExtraJsonObject extends JSONObject {
    ExtraJsonObject(final JsonOwner owner) throws JSONException {
        this.owner = owner;
        // Reads owner.appInfo during construction, so the owner and its appInfo must already be
        // set. A null owner fails here with NullPointerException.
        this.put(ExtraJsonObject.valueKey, this.owner.appInfo.appId);
    }
    final JsonOwner owner;
    /**
     * Assigned by the static block when the class is initialized, which happens before any
     * constructor can read it.
     */
    private static final String valueKey;
    static {
        // XOR-decodes the stored string
        char[] chars = "".toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            // Key chosen by index modulo 5. For example, index 6 uses the case-1 key.
            switch (i % 5) {
                case 0:
                    key = 97;
                    break;
                case 1:
                    key = 67;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 94;
                    break;
                default:
                    key = 11;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        valueKey = new String(chars).intern();
    }
}
