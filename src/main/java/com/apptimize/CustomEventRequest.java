/*
 * Builds the request for an event the app tracks. The base StringRequestBuilder fills the common
 * JSON, and toJson adds the attribute map, converted by JsonMapper, only when one was set.
 */
package com.apptimize;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// The request for an event the app tracks: its name and attributes.
class CustomEventRequest extends StringRequestBuilder<CustomEventRequest> {
    private Map<String, Object> attributes;

    CustomEventRequest(RequestContext context) {
        super(context);
    }

    static CustomEventRequest create() {
        // The request context is named after this class.
        return new CustomEventRequest(new RequestContext(CustomEventRequest.class.getSimpleName()));
    }

    CustomEventRequest setAttributes(Map<String, Object> attributes) {
        this.attributes = attributes;
        return this;
    }

    @Override
    protected CustomEventRequest self() {
        return this;
    }

    @Override
    JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        // When no attributes were set, the key is left out instead of being written as null.
        if (attributes != null) {
            json.put("attributes", JsonMapper.toJson(attributes));
        }
        return json;
    }
}
