/*
 * Fills itself in the order name, type, value, defaultValue; org.json's put removes a key whose
 * value is null, so a variable with no current value has no value key.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// One registered variable as the session sends it to the dashboard: name, type, current and default value.
class VariableJson extends JSONObject {
    VariableJson(SessionManager session, ApptimizeVar variable, String currentValue, Object defaultValue)
            throws JSONException {
        put("name", variable.getName());
        put("type", variable.getType());
        put("value", currentValue);
        put("defaultValue", defaultValue);
    }
}
