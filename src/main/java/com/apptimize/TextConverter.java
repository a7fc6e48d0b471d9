/*
 * Stateless pair of conversions: forward returns the string itself, since a String already is a
 * CharSequence, and backward calls toString, passing null through.
 */
package com.apptimize;

// Converts a JSON string to the text a view takes, and the view's text back to a string.
public class TextConverter implements Converter<String, CharSequence> {
    @Override
    public CharSequence forward(String value) {
        return value;
    }

    @Override
    public String backward(CharSequence value) {
        return value == null ? null : value.toString();
    }

    @Override
    public Class<String> getSourceType() {
        return String.class;
    }

    @Override
    public Class<CharSequence> getTargetType() {
        return CharSequence.class;
    }
}
