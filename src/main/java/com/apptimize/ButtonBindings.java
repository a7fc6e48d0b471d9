/*
 * Adds nothing to the registry; register returns at once.
 */
package com.apptimize;

// The visual editor's properties of Button beyond those of TextView: none are registered.
public class ButtonBindings {
    public static void register(HookRegistry registry) {
    }
}
