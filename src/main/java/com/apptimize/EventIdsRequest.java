/*
 * Extends the list request with optional device attributes. toJson takes the JSON the parent
 * builds and adds them under deviceAttributes after converting the map with JsonMapper.
 */
package com.apptimize;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// The request that sends device events by id, with the device's attributes.
class EventIdsRequest extends ListRequestBuilder<EventIdsRequest> {
    private Map<String, Object> deviceAttributes;

    EventIdsRequest(RequestContext context) {
        super(context);
    }

    static EventIdsRequest create() {
        return new EventIdsRequest(new RequestContext(EventIdsRequest.class.getSimpleName()));
    }

    EventIdsRequest setDeviceAttributes(Map<String, Object> deviceAttributes) {
        this.deviceAttributes = deviceAttributes;
        return this;
    }

    @Override
    protected EventIdsRequest self() {
        return this;
    }

    @Override
    JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        // When no attributes were set, the key is left out rather than written as null.
        if (deviceAttributes != null) {
            json.put("deviceAttributes", JsonMapper.toJson(deviceAttributes));
        }
        return json;
    }
}
