/*
 * Maps values both ways between a JSON-side type A and a view-side type B. Either direction may
 * throw JSONException, and the class of each side is exposed.
 */
package com.apptimize;

import org.json.JSONException;

// Converts a value between the form a config or the dashboard gives (A, source) and the form a view takes (B, target).
public interface Converter<A, B> {
    B forward(A value) throws JSONException;

    A backward(B value) throws JSONException;

    Class<A> getSourceType();

    Class<? extends B> getTargetType();
}
