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
        this.targetName = syncable.getClass().getName();
        this.methods = new HashMap();
    }

    public ApiBinder setTargetName(String str) {
        this.targetName = str;
        return this;
    }

    public ApiBinder addMethod(String str, Method method) {
        method.setAccessible(true);
        this.methods.put(str, method);
        return this;
    }

    public BoundMethods bind(DebugFlag debugFlag) {
        BoundMethods boundMethods = new BoundMethods(this.target, debugFlag, this.targetName, this.methods);
        debugFlag.register(this.targetName, boundMethods);
        return boundMethods;
    }
}
