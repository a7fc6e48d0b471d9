/*
 * A JSON object built from the given fields that also carries a numeric id outside its JSON
 * content, read back by getId.
 */
package com.apptimize;

import java.util.Map;

import org.json.JSONObject;

// An event the device recorded, with its id.
public class DeviceEvent extends JSONObject {
    private final long id;

    DeviceEvent(long id, Map<String, Object> fields) {
        super(fields);
        this.id = id;
    }

    long getId() {
        return id;
    }
}
