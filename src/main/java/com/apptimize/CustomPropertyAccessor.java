/*
 * Looks the accessor's name up in the evaluation context's custom properties and returns what that
 * lookup gives.
 */
package com.apptimize;

// Reads a custom property that the app set for the user.
public class CustomPropertyAccessor extends Accessor {
    public CustomPropertyAccessor(String name) {
        super(name);
    }

    @Override
    public Object getValue(EvaluationContext ctx) {
        return ctx.getCustomProperties().get(name);
    }
}
