/*
 * Answers by looking up its name in the evaluation context's property map, as PlatformAccessor
 * does.
 */
package com.apptimize;

// Reads one of the built-in properties of the user, app and device.
public class PropertyAccessor extends Accessor {
    public PropertyAccessor(String name) {
        super(name);
    }

    @Override
    public Object getValue(EvaluationContext ctx) {
        return ctx.getProperties().get(name);
    }
}
