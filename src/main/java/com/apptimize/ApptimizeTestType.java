/*
 * Immutable wrapper of a test type name, built only through ParseName. ParseName turns a null or
 * empty name alike into a null getTypeName().
 */
package com.apptimize;

// The kind of a test, as the config names it; a test whose config names none has a kind without a name.
public final class ApptimizeTestType {
    private final String typeName;

    private ApptimizeTestType(String typeName) {
        this.typeName = typeName;
    }

    public static ApptimizeTestType ParseName(String name) {
        return new ApptimizeTestType(name == null || name.isEmpty() ? null : name);
    }

    public String getTypeName() {
        return typeName;
    }
}
