/*
 * Extends the JSON image converter with a fixed list of other converters, built once per instance.
 * getConverter finds a converter by comparing the simple name of its target type with the name
 * asked for. create is the only way to build one.
 */
package com.apptimize;

import java.util.Arrays;
import java.util.List;

// Reads the image of a property value for the image cache: a JSON image value through the given store, or, for
// a value of another type, the converter of that type (a colour, for one).
class SchemeHandler extends JsonDrawableConverter {
    private final List<Converter<?, ?>> others;

    private SchemeHandler(DrawableStore store) {
        super(store);
        others = Arrays.<Converter<?, ?>>asList(new JsonIntegerConverter());
    }

    static SchemeHandler create(DrawableStore store) {
        return new SchemeHandler(store);
    }

    // The converter for values whose type has the given name (the simple name of the entry it gives), or null.
    Converter<?, ?> getConverter(String typeName) {
        for (Converter<?, ?> converter : others) {
            // An exact, case-sensitive match on the simple name, so a fully qualified name finds
            // nothing.
            if (converter.getTargetType().getSimpleName().equals(typeName)) {
                return converter;
            }
        }
        return null;
    }
}
