package com.apptimize;

// A look-up of a feature flag that the facade hands to a BooleanVariableTask: the flag's name and the kind of value.
class BooleanLookup {
    final String name;
    final Events options;

    BooleanLookup(String name, Events options) {
        this.name = name;
        this.options = options;
    }
}
