/*
 * Puts the class name, plus the kind, parent class name and score when each is non-null, into a
 * property map under DescriptorFactory's keys, then wraps the map as a BatchItem. create is the
 * form without a score.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

// Builds the descriptor of a screen (an activity, a popup over an activity, or an object with a view), as the
// visual editor gives it for targeting and as the first step of its view paths.
class ResultSet {
    static BatchItem create(String kind, Class<?> cls, Class<?> parent) {
        return createScored(kind, cls, parent, null);
    }

    static BatchItem createScored(String kind, Class<?> cls, Class<?> parent, Integer score) {
        Map<String, Object> properties = new HashMap<>();
        // cls must not be null, since its name is always read; the other arguments may be.
        properties.put(DescriptorFactory.CLASS, cls.getName());
        if (kind != null) {
            properties.put(DescriptorFactory.KIND, kind);
        }
        if (parent != null) {
            properties.put(DescriptorFactory.PARENT, parent.getName());
        }
        if (score != null) {
            properties.put(DescriptorFactory.INDEX, score);
        }
        return new BatchItem(properties);
    }
}
