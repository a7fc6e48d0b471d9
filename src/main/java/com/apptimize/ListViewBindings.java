package com.apptimize;

// Registers the visual editor's properties of ListView: none of the first commit's property classes is one.
public class ListViewBindings {
    public static void register(HookRegistry registry) {
    }
}
