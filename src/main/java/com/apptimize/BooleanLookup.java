/*
 * Holds the two values of a look-up, set once and read as fields.
 */
package com.apptimize;

// A look-up of a feature flag that the facade hands to a BooleanVariableTask: the flag's name and the kind of value.
class BooleanLookup {
    final String name;
    final Events kind;

    BooleanLookup(String name, Events kind) {
        this.name = name;
        this.kind = kind;
    }
}
