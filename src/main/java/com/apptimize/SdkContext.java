package com.apptimize;

// The services that the library's parts share: created once at the start and handed to each part.
public class SdkContext {
    private volatile String socketUrl = Endpoints.defaultUrl();

    // The dashboard socket's URL (a setting; tests and the example point it at a stand-in).
    public String getSocketUrl() {
        return socketUrl;
    }

    public void setSocketUrl(String socketUrl) {
        this.socketUrl = socketUrl;
    }
}
