/*
 * Calling register any number of times leaves the registry as it was.
 */
package com.apptimize;

// Registers the visual editor's properties of ListView: there are none, so it registers nothing.
public class ListViewBindings {
    public static void register(HookRegistry registry) {
    }
}
