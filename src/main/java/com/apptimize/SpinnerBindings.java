package com.apptimize;

// Registers the visual editor's properties of Spinner: none of the first commit's property classes is one.
public class SpinnerBindings {
    public static void register(HookRegistry registry) {
    }
}
