/*
 * Builds request URLs by joining a fixed base URL with path segments.
 */
package com.apptimize;

// The server the HTTP client talks to: its base URL, to which a request's parts are added as path segments.
class ServerEnvironment {
    final String baseUrl;

    ServerEnvironment(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    String url(String... parts) {
        StringBuilder url = new StringBuilder(baseUrl);
        for (String part : parts) {
            url.append('/').append(part);
        }
        return url.toString();
    }
}
