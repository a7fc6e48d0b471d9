/*
 * Each read goes through value(kind), which takes the variable's entry of that kind from
 * Apptimize.sdk. It falls back to the default when the library isn't running or holds no value.
 */
package com.apptimize;

// A named value of a given type that the app reads: the running library's value of that name, else the default.
class ApptimizeVar<T> {
    private final String name;
    private final T defaultValue;

    ApptimizeVar(String name, String type, T defaultValue, boolean register) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.type = type;
        // type is assigned above, so the registry receives an instance whose three fields are all
        // set.
        if (register) {
            VariableRegistry.register(this);
        }
    }

    @SuppressWarnings("unchecked")
    T value(Events kind) {
        VariableValues values = Apptimize.sdk;
        Object value = values == null ? null : values.getValues(kind).get(name);
        // The cast is unchecked, so a stored value of another type than T fails only where the
        // caller uses it as T.
        return value == null ? defaultValue : (T) value;
    }

    private final String type;

    String getName() {
        return name;
    }

    String getType() {
        return type;
    }

    T getDefaultValue() {
        return defaultValue;
    }
}
