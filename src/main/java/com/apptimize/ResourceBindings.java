/*
 * register has an empty body, so it leaves the registry unchanged whatever resources are passed.
 */
package com.apptimize;

import android.content.res.Resources;

// Registers the visual editor's properties of resource values: there are none, so it registers nothing.
public class ResourceBindings {
    public static void register(HookRegistry registry, Resources resources) {
    }
}
