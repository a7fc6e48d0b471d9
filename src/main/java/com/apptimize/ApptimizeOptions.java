/*
 * Mutable holder of the app's start options. Each field is volatile, so a value set on one thread
 * is seen by the library's threads. The getters return what was set, and null stands for the
 * default where a field allows it.
 */
package com.apptimize;

// The app's options for the library, as far as its parts read them: the levels of its log, the server region.
public class ApptimizeOptions {
    public enum LogLevel {
        VERBOSE, DEBUG, INFO, WARN, ERROR
    }

    public enum ServerRegion {
        DEFAULT, EUCS
    }

    // Device pairing with the dashboard: on unless the app turns it off; a debuggable app pairs at once unless
    // the app disables developer mode.
    private volatile boolean devicePairingEnabled = true;
    /**
     * False by default, so developer mode stays on unless the app disables it.
     */
    private volatile boolean developerModeDisabled;

    public boolean isDevicePairingEnabled() {
        return devicePairingEnabled;
    }

    public void setDevicePairingEnabled(boolean enabled) {
        devicePairingEnabled = enabled;
    }

    public boolean isDeveloperModeDisabled() {
        return developerModeDisabled;
    }

    public void setDeveloperModeDisabled(boolean disabled) {
        developerModeDisabled = disabled;
    }

    private volatile String deviceName;

    // The name the app gives this device, or null for the model's name.
    public String getDeviceName() {
        return deviceName;
    }

    private volatile String socketUrl;

    // The dashboard socket's URL, or null for the default (Endpoints.defaultUrl()); the start hands it to SdkContext.
    public String getSocketUrl() {
        return socketUrl;
    }

    public void setSocketUrl(String socketUrl) {
        this.socketUrl = socketUrl;
    }
}
