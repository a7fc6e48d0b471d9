/*
 * A HashMap that starts with one entry, value under name, and keeps those three constructor
 * arguments as fields that later map changes do not update.
 */
package com.apptimize;

import java.util.HashMap;

class NamedValueMap extends HashMap<String, Object> {
    final ExperimentManager experimentManager;
    final String name;
    final Object value;

    NamedValueMap(final ExperimentManager experimentManager, final String name, final Object value) {
        this.experimentManager = experimentManager;
        this.name = name;
        this.value = value;

        this.put(name, value);
    }
}
