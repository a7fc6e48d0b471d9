/*
 * Both methods take no input and return the same constant string on every call, a secure websocket
 * URL for the dashboard and an HTTPS base for the server.
 */
package com.apptimize;

// The hosts the library talks to, as the settings give them when nothing else is set.
class Endpoints {
    // The dashboard's socket; the default names no real host (the reserved .invalid domain).
    static String defaultUrl() {
        return "wss://dashboard.invalid/session";
    }

    // The config server; the default names no real host either.
    static String serverUrl() {
        return "https://api.invalid";
    }
}
