/*
 * Immutable pair of the app's id and version, set at construction and read directly from its
 * fields.
 */
package com.apptimize;

// The app as the library names it to its servers: the app's id and version.
class AppInfo {
    final String appId;
    final String version;

    AppInfo(String appId, String version) {
        this.appId = appId;
        this.version = version;
    }
}
