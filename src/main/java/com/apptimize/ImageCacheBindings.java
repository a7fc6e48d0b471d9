package com.apptimize;

// Registers the visual editor's properties of images from the image cache: none of the first commit's property classes is one.
public class ImageCacheBindings {
    public static void register(HookRegistry registry, ImageCache imageCache) {
    }
}
