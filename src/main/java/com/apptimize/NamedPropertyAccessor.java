/*
 * Looks the name up in the context's attributes on every call, so it sees values fetched after the
 * accessor was made.
 */
package com.apptimize;

// Reads a named property whose value is fetched from a URL template; the fetched values come in as attributes.
public class NamedPropertyAccessor extends Accessor {
    public NamedPropertyAccessor(String name) {
        super(name);
    }

    @Override
    public Object getValue(EvaluationContext ctx) {
        return ctx.getAttributes().get(name);
    }
}
