/*
 * register takes the hook registry, resources and image cache and returns without touching any of
 * them.
 */
package com.apptimize;

import android.content.res.Resources;

// Registers the visual editor's properties of drawables: there are none, so it registers nothing
// (the drawable converters have no view property to serve).
public class DrawableBindings {
    public static void register(HookRegistry registry, Resources resources, ImageCache imageCache) {
    }
}
