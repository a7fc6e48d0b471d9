/*
 * An immutable holder whose three values are set once in the constructor and only read back.
 * LayoutTask uses the key to find the property on a view and then applies the value.
 */
package com.apptimize;

// A value at a view path that sets a view property: the property's name, its value in JSON form, and the name of
// the value's type.
public class KeyedValueEntry extends ValueEntry {
    private final String key;
    private final Object value;
    private final String typeName;

    public KeyedValueEntry(String key, Object value, String typeName) {
        this.key = key;
        this.value = value;
        this.typeName = typeName;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    public String getTypeName() {
        return typeName;
    }
}
