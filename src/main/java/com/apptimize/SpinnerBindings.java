/*
 * Leaves the registry untouched, because register has an empty body.
 */
package com.apptimize;

// Registers the visual editor's properties of Spinner: there are none, so it registers nothing.
public class SpinnerBindings {
    public static void register(HookRegistry registry) {
    }
}
