package com.apptimize;

// Registers the visual editor's properties of Button beyond those of TextView: none of the first commit's property
// classes is one.
public class ButtonBindings {
    public static void register(HookRegistry registry) {
    }
}
