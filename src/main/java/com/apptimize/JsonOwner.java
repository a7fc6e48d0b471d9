package com.apptimize;

// Owns the app's facts that go into the JSON it makes.
class JsonOwner {
    final AppInfo client;

    JsonOwner(AppInfo client) {
        this.client = client;
    }
}
