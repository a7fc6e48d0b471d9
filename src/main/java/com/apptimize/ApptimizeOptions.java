package com.apptimize;

// The app's options for the library, as far as its parts read them: the levels of its log.
public class ApptimizeOptions {
    public enum LogLevel {
        VERBOSE, DEBUG, INFO, WARN, ERROR
    }

    private volatile String deviceName;

    // The name the app gives this device, or null for the model's name.
    public String getDeviceName() {
        return deviceName;
    }
}
