/*
 * Adapts the socket client's listener to the session manager: each parsed message and its context
 * pass straight to SessionManager.handleMessage, on whatever thread delivers them.
 */
package com.apptimize;

import org.json.JSONObject;

// Hands each message that the session's socket client takes in to the session manager.
class SessionManagerCallback implements SocketClient.Listener {
    private final SessionManager sessionManager;

    SessionManagerCallback(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }

    @Override
    public void onMessage(JSONObject message, SdkContext sdkContext) {
        sessionManager.handleMessage(message, sdkContext);
    }
}
