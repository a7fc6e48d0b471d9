package com.apptimize;

// Registers the visual editor's properties of ImageView: there are none, so it registers nothing.
public class ImageViewBindings {
    public static void register(HookRegistry registry) {
    }
}
