/*
 * Each service is created with the context and kept in a final field, so every part handed this
 * context shares the same instances. Only the socket URL field can be reassigned, and it starts at
 * the default endpoint.
 */
package com.apptimize;

// The services that the library's parts share: created once at the start and handed to each part.
public class SdkContext {
    /**
     * Volatile so a URL set on one thread is seen by readers on others.
     */
    private volatile String socketUrl = Endpoints.defaultUrl();

    // The dashboard socket's URL (a setting; tests and the example point it at a stand-in).
    public String getSocketUrl() {
        return socketUrl;
    }

    public void setSocketUrl(String socketUrl) {
        this.socketUrl = socketUrl;
    }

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

    private final DebugFlag debugFlag = new DebugFlag(true);
    private final Environment environment = new Environment();

    // The channel between the library's processes.
    DebugFlag getDebugFlag() {
        return debugFlag;
    }

    Environment getEnvironment() {
        return environment;
    }

    private final TimerFactory timerFactory = new TimerFactory();
    private final Logger logger = new Logger();

    TimerFactory getTimerFactory() {
        return timerFactory;
    }

    Logger getLogger() {
        return logger;
    }
}
