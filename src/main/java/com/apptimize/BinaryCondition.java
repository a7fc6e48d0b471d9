/*
 * A condition whose JSON form is always an empty object.
 */
package com.apptimize;

import org.json.JSONObject;

// The user's id, as the bytes of its hex digits, hashed into a settings group's bucket.
public class BinaryCondition extends Condition {
    @Override
    JSONObject toJson() {
        return new JSONObject();
    }
}
