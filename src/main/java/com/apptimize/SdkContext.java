package com.apptimize;

// The services that the library's parts share: created once at the start and handed to each part.
public class SdkContext {
    private final ErrorReporter errorReporter = new ErrorReporter();

    ErrorReporter getErrorReporter() {
        return errorReporter;
    }
}
