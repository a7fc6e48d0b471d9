/*
 * Holds one AppInfo, given at construction and never replaced.
 */
package com.apptimize;

// Owns the app's facts that go into the JSON it makes.
class JsonOwner {
    final AppInfo appInfo;

    JsonOwner(AppInfo appInfo) {
        this.appInfo = appInfo;
    }
}
