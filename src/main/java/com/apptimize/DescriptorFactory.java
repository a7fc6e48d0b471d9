/*
 * Builds a BatchItem from a map of properties. The class name is always there; kind and index go
 * in only when not null, so an absent step property is left out of the map rather than stored as
 * null.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

// Builds the descriptor of one step of a view path: the class, the kind of step, and its index among its siblings.
class DescriptorFactory {
    static final String CLASS = "class";
    static final String KIND = "kind";
    static final String INDEX = "index";
    static final String PARENT = "parent";

    static BatchItem create(Class<?> cls, String kind, Integer index) {
        Map<String, Object> properties = new HashMap<>();
        properties.put(CLASS, cls.getName());
        if (kind != null) {
            properties.put(KIND, kind);
        }
        if (index != null) {
            properties.put(INDEX, index);
        }
        return new BatchItem(properties);
    }
}
