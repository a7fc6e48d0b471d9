package com.apptimize;

import android.content.res.Resources;

// Registers the visual editor's properties of resource values: none of the first commit's property classes is one.
public class ResourceBindings {
    public static void register(HookRegistry registry, Resources resources) {
    }
}
