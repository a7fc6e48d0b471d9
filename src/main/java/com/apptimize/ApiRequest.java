/*
 * Fluent builder base for upload requests. The self-type T lets each setter return the subclass so
 * calls chain, and R is the JSON type the subclass builds. The setters store times and device
 * attributes. toJson() writes the common fields first and then copies in every field of build().
 */
package com.apptimize;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// A request to the upload server, built step by step. The event sender stamps its times and the device's
// attributes; build() gives the request's own fields, toJson() the whole request as the upload queue keeps it.
public abstract class ApiRequest<T extends ApiRequest<T, R>, R extends JSONObject> {
    final RequestContext context;
    /**
     * The three times stay 0 until set, and toJson writes them either way.
     */
    private long timestamp;
    private long uptime;
    private long startTime;
    private Map<String, Object> deviceAttributes;

    public ApiRequest(RequestContext context) {
        this.context = context;
    }

    /**
     * Each subclass returns this, so chained setters keep the subclass type.
     */
    protected abstract T self();

    public abstract R build();

    public T setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return self();
    }

    public T setUptime(long uptime) {
        this.uptime = uptime;
        return self();
    }

    public T setStartTime(long startTime) {
        this.startTime = startTime;
        return self();
    }

    public T applyDeviceInfo(Map<String, Object> attributes) {
        this.deviceAttributes = attributes;
        return self();
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // The type comes from the RequestContext's name.
        json.put("type", context.name);
        json.put("timestamp", timestamp);
        json.put("uptime", uptime);
        json.put("startTime", startTime);
        // The device key is left out entirely when applyDeviceInfo was never called or was given
        // null.
        if (deviceAttributes != null) {
            json.put("device", new JSONObject(deviceAttributes));
        }
        JSONObject fields = build();
        Iterator<String> keys = fields.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Copied after the common fields, so a subclass key such as "type" or "timestamp"
            // replaces the common value.
            json.put(key, fields.get(key));
        }
        return json;
    }
}
