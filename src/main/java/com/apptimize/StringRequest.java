/*
 * Wraps a builder's name as a JSON object with a single "name" field.
 */
package com.apptimize;

import java.util.Collections;

import org.json.JSONObject;

// The fields of a request built by a StringRequestBuilder.
public class StringRequest extends JSONObject {
    StringRequest(StringRequestBuilder<?> builder) {
        super(Collections.singletonMap("name", StringRequestBuilder.getName(builder)));
    }
}
