/*
 * Answers by looking up the accessor's name in the evaluation context's property map.
 */
package com.apptimize;

// Reads a property of the platform the library runs on, among the built-in properties.
public class PlatformAccessor extends Accessor {
    public PlatformAccessor(String name, SdkContext sdkContext) {
        super(name);
    }

    @Override
    public Object getValue(EvaluationContext ctx) {
        return ctx.getProperties().get(name);
    }
}
