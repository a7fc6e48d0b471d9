package com.apptimize;

// Registers the visual editor's properties of WebView: none of the first commit's property classes is one.
public class WebViewBindings {
    public static void register(HookRegistry registry) {
    }
}
