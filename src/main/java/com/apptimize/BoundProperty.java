/*
 * Reads and writes one property of a view through its JSON form, checking the view's class and the
 * value's type before the property is touched.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

import org.json.JSONException;

// A view property that the visual editor can change: its name and kind, the converter between its JSON form (J)
// and the value (T) the view class (V) takes, and the property that sets and reads it on a view.
public class BoundProperty<V, J, T> {
    private final String name;
    private final HookType type;
    private final Converter<J, T> converter;
    private final ViewProperty<T, V> property;

    private BoundProperty(String name, HookType type, Converter<J, T> converter, ViewProperty<T, V> property) {
        this.name = name;
        this.type = type;
        this.converter = converter;
        this.property = property;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <V, T> BoundProperty<V, ?, T> create(String name, HookType type,
            Converter<?, ? extends T> converter, ViewProperty<T, V> property) {
        // Raw construction lets a converter to a subtype of T stand in for one to T; the JSON type
        // becomes a wildcard.
        return new BoundProperty(name, type, converter, property);
    }

    public String getName() {
        return name;
    }

    public HookType getType() {
        return type;
    }

    public boolean appliesTo(View view) {
        // True for the property's view class and its subclasses.
        return property.getViewClass().isInstance(view);
    }

    public Method getSetter() throws NoSuchMethodException {
        return property.getSetter();
    }

    // The JSON form of the view's value.
    public J getValue(View view) throws JSONException {
        // Casts the view, reads the value, then turns it back into JSON.
        return converter.backward(property.get(property.getViewClass().cast(view)));
    }

    // Sets the view's value from its JSON form.
    public void setValue(View view, Object json) throws JSONException {
        // A JSON value of the wrong type fails as a JSONException naming the property, not as a
        // ClassCastException. An example is a string where the converter takes an Integer.
        if (!converter.getSourceType().isInstance(json)) {
            throw new JSONException("Not a value of " + name + ": " + json);
        }
        // The value is converted forward, then set. A view of another class throws
        // ClassCastException at the cast.
        property.set(property.getViewClass().cast(view), converter.forward(converter.getSourceType().cast(json)));
    }
}
