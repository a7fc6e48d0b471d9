/*
 * The JSON holds a single field, name, taken from the builder when the request is constructed.
 */
package com.apptimize;

import java.util.Collections;

import org.json.JSONObject;

// The fields of a request built by a NameRequestBuilder.
public class NamedRequest extends JSONObject {
    NamedRequest(NameRequestBuilder<?> builder) {
        super(Collections.singletonMap("name", NameRequestBuilder.getName(builder)));
    }
}
