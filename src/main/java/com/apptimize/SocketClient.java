/*
 * Moves one dashboard connection through DISCONNECTED, CONNECTING and CONNECTED. connect starts an
 * open on the shared executor; the opened response is kept only if the client is still connecting,
 * and the adapter's callbacks clear it again. Outgoing messages go out only while a response is
 * held, and incoming text is parsed into JSON objects before it reaches the listener. Every state
 * change happens under the client's lock; only reads of the volatile state skip it.
 */
package com.apptimize;

import android.util.Pair;

import java.net.URI;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

// One session's connection to the dashboard: opens it through a ConnectionFactory at the socket URL that the
// settings give (off the caller's thread), sends JSON messages as text frames and hands each incoming message
// to its listener. Its ListenerAdapter brings the connection's events back here. Its lock is the client itself.
class SocketClient {
    static final String TAG = SocketClient.class.getSimpleName();
    /**
     * Sent on every upgrade request, with this client's session id as its value.
     */
    static final String SESSION_HEADER = "X-Session-Id";

    // What the client hands an incoming message to (the session's callback).
    interface Listener {
        void onMessage(JSONObject message, SdkContext sdkContext);
    }

    private final String sessionId;
    private final ConnectionFactory connectionFactory;
    private final Listener listener;
    private final SdkContext sdkContext;
    /**
     * Volatile so isConnected can read it without the lock; it is written only while the lock is
     * held.
     */
    volatile SocketState state = SocketState.DISCONNECTED;
    /**
     * The open response, or null while not connected; it is set only by open, under the lock.
     */
    HttpResponse connection;

    SocketClient(String sessionId, ConnectionFactory connectionFactory, Listener listener, SdkContext sdkContext) {
        this.sessionId = sessionId;
        this.connectionFactory = connectionFactory;
        this.listener = listener;
        this.sdkContext = sdkContext;
    }

    /**
     * A call made while connecting or connected does nothing, so repeated connects open only one
     * socket; the blocking open itself runs on the shared executor.
     */
    synchronized void connect() {
        if (state != SocketState.DISCONNECTED) {
            return;
        }
        state = SocketState.CONNECTING;
        ExecutorHolder.executor.execute(this::open);
    }

    private void open() {
        // Blocks this executor thread. SocketConnectionFactory reports a failure to the adapter
        // and returns null.
        HttpResponse response = connectionFactory.open(URI.create(getUrl()), new ListenerAdapter(this),
                Collections.singletonList(new Pair<>(SESSION_HEADER, sessionId)));
        if (response == null) {
            return;
        }
        synchronized (this) {
            // A disconnect during the open moves the state back to DISCONNECTED, so a late
            // response is closed rather than kept; a response that reports itself not open is
            // closed too.
            if (state == SocketState.CONNECTING && response.isOpen()) {
                connection = response;
                state = SocketState.CONNECTED;
                Logger.debug(TAG, "connected to " + getUrl());
                return;
            }
        }
        response.close();
    }

    synchronized void disconnect() {
        state = SocketState.DISCONNECTED;
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }

    // Drops the connection and opens a new one, later and only if it is still connected then.
    void reset() {
        ExecutorHolder.executor.execute(new ConditionalInitTask(this));
    }

    /**
     * Both steps run under one hold of the lock, so no other synchronized call sees the gap
     * between them.
     */
    synchronized void reconnect() {
        disconnect();
        connect();
    }

    boolean isConnected() {
        return state == SocketState.CONNECTED;
    }

    String getUrl() {
        return sdkContext.getSocketUrl();
    }

    /**
     * Messages are also dropped while still connecting, because connection is set only once the
     * open succeeds.
     */
    synchronized void send(JSONObject message) {
        if (connection == null) {
            Logger.debug(TAG, "not connected, message dropped");
            return;
        }
        connection.send(message.toString());
    }

    // The server closed the connection.
    synchronized void handleComplete() {
        Logger.debug(TAG, "connection closed by the server");
        connection = null;
        state = SocketState.DISCONNECTED;
    }

    /**
     * Not synchronized, so the listener is not called while the client's lock is held.
     */
    void handleText(String text) {
        JSONObject message;
        try {
            message = new JSONObject(text);
        } catch (JSONException e) {
            Logger.warn(TAG, "message is no JSON object: " + text, e);
            return;
        }
        listener.onMessage(message, sdkContext);
    }

    void handleData(byte[] data) {
        Logger.debug(TAG, "binary message of " + data.length + " bytes ignored");
    }

    // The server refused the upgrade.
    synchronized void handleError(String reason) {
        Logger.warn(TAG, "connection refused: " + reason);
        connection = null;
        state = SocketState.DISCONNECTED;
    }

    void handleException(Exception e) {
        Logger.warn(TAG, "connection failed", e);
    }

    /**
     * Closes any held response before forgetting it, where handleComplete and handleError only
     * forget it.
     */
    synchronized void handleFailure() {
        if (connection != null) {
            connection.close();
            connection = null;
        }
        state = SocketState.DISCONNECTED;
    }
}
