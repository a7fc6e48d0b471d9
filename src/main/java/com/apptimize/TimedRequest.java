/*
 * Builds its JSON from a map filled in a fixed order, startTime then endTime, each read once at
 * construction through TimedRequestBuilder's static getters.
 */
package com.apptimize;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

// The fields of a request built by a TimedRequestBuilder: the span it covers.
public class TimedRequest extends JSONObject {
    TimedRequest(TimedRequestBuilder<?> builder) {
        // A call to super must come first, so the fields are gathered by a static helper before
        // the object exists.
        super(fields(builder));
    }

    private static Map<String, Object> fields(TimedRequestBuilder<?> builder) {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("startTime", TimedRequestBuilder.getStartTime(builder));
        fields.put("endTime", TimedRequestBuilder.getEndTime(builder));
        return fields;
    }
}
