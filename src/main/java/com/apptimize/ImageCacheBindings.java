/*
 * register has an empty body, so calling it leaves the registry unchanged.
 */
package com.apptimize;

// Registers the visual editor's properties of images from the image cache: there are none, so it registers nothing.
public class ImageCacheBindings {
    public static void register(HookRegistry registry, ImageCache imageCache) {
    }
}
