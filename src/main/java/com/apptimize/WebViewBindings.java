/*
 * Has the same register(HookRegistry) shape as TextViewBindings, and leaves the registry
 * untouched.
 */
package com.apptimize;

// Registers the visual editor's properties of WebView: there are none, so it registers nothing.
public class WebViewBindings {
    public static void register(HookRegistry registry) {
    }
}
