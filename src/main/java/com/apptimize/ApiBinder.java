/*
 * Builds a BoundMethods table for one Syncable. Callers register methods by name with chained
 * calls, then bind passes the target, its name and the method map to a new BoundMethods and
 * registers that object with the DebugFlag under the name.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ApiBinder {
    private String targetName;
    private Map<String, Method> methods;
    private Syncable target;

    public ApiBinder(Syncable syncable) {
        this.target = syncable;
        // Defaults to the runtime class's full name; setTargetName only matters if it is called
        // before bind.
        this.targetName = syncable.getClass().getName();
        this.methods = new HashMap();
    }

    public ApiBinder setTargetName(String targetName) {
        this.targetName = targetName;
        return this;
    }

    public ApiBinder addMethod(String name, Method method) {
        method.setAccessible(true);
        // A second method added under the same name replaces the first.
        this.methods.put(name, method);
        return this;
    }

    public BoundMethods bind(DebugFlag debugFlag) {
        BoundMethods boundMethods = new BoundMethods(this.target, debugFlag, this.targetName, this.methods);
        debugFlag.register(this.targetName, boundMethods);
        return boundMethods;
    }
}
