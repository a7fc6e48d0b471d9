package com.apptimize;

// The app's options for the library, as far as its parts read them: the levels of its log, the server region.
public class ApptimizeOptions {
    public enum LogLevel {
        VERBOSE, DEBUG, INFO, WARN, ERROR
    }

    public enum ServerRegion {
        DEFAULT, EUCS
    }
}
