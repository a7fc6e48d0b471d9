/*
 * Looks the accessor's name up in the context's value provider. A name the provider lacks reads as
 * null, without getValue being called.
 */
package com.apptimize;

// Reads a value by key from the evaluation's value provider.
public class KeyAccessor extends Accessor {
    public KeyAccessor(String name) {
        super(name);
    }

    @Override
    public Object getValue(EvaluationContext ctx) {
        ValueProvider provider = ctx.getValueProvider();
        return provider.contains(name) ? provider.getValue(name) : null;
    }
}
