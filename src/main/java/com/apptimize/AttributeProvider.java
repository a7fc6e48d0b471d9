/*
 * One method that returns a device's attribute map for requests.
 */
package com.apptimize;

import java.util.Map;

// Gives the attributes that go with each request for the device it runs on.
interface AttributeProvider {
    Map<String, Object> getAttributes(DeviceInfo device);
}
