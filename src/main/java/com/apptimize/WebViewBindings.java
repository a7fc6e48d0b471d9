package com.apptimize;

// Registers the visual editor's properties of WebView: there are none.
public class WebViewBindings {
    public static void register(HookRegistry registry) {
    }
}
