package com.apptimize;

// Registers the visual editor's properties of ImageView: none of the first commit's property classes is one.
public class ImageViewBindings {
    public static void register(HookRegistry registry) {
    }
}
