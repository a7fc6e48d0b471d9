package com.apptimize;

// The services that the library's parts share: created once at the start and handed to each part.
public class SdkContext {
    private final ErrorReporter errorReporter = new ErrorReporter();

    ErrorReporter getErrorReporter() {
        return errorReporter;
    }

    private final Clock clock = new Clock();
    private final ApptimizeSettings settings = new ApptimizeSettings();

    Clock getClock() {
        return clock;
    }

    ApptimizeSettings getSettings() {
        return settings;
    }

    private final SessionInfo sessionInfo = new SessionInfo();

    SessionInfo getSessionInfo() {
        return sessionInfo;
    }
}
