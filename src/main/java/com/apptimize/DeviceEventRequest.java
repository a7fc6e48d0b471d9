/*
 * A builder-style request: setEventId and setEvent return the same request for chaining, and
 * build() wraps both in a fresh JSON object.
 */
package com.apptimize;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

// The request that sends one device event under its id.
class DeviceEventRequest extends ApiRequest<DeviceEventRequest, JSONObject> {
    private long eventId;
    private DeviceEvent event;

    DeviceEventRequest(RequestContext context) {
        super(context);
    }

    static DeviceEventRequest create() {
        // The request context is named after this class's simple name.
        return new DeviceEventRequest(new RequestContext(DeviceEventRequest.class.getSimpleName()));
    }

    DeviceEventRequest setEventId(long eventId) {
        this.eventId = eventId;
        return this;
    }

    DeviceEventRequest setEvent(DeviceEvent event) {
        this.event = event;
        return this;
    }

    @Override
    protected DeviceEventRequest self() {
        return this;
    }

    @Override
    public JSONObject build() {
        Map<String, Object> fields = new LinkedHashMap<>();
        // An eventId never set goes out as 0, the default of a long field.
        fields.put("id", eventId);
        fields.put("event", event);
        return new JSONObject(fields);
    }
}
