package com.apptimize;

import java.util.HashMap;

class NamedValueMap extends HashMap<String, Object> {
    final ExperimentManager experimentManager;
    final String name;
    final Object obj;

    NamedValueMap(final ExperimentManager experimentManager, final String name, final Object obj) {
        this.experimentManager = experimentManager;
        this.name = name;
        this.obj = obj;

        this.put(name, obj);
    }
}
