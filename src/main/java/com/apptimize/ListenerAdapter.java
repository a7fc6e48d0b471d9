/*
 * Forwards each MessageSink callback to the matching SocketClient handler.
 */
package com.apptimize;

class ListenerAdapter implements MessageSink {
    final SocketClient client;

    ListenerAdapter(SocketClient socketClient) {
        this.client = socketClient;
    }

    @Override
    public void onComplete() {
        this.client.handleComplete();
    }

    @Override
    public void onMessage(String message) {
        this.client.handleText(message);
    }

    @Override
    public void onData(byte[] data) {
        this.client.handleData(data);
    }

    @Override
    public void onError(int status, String message) {
        // The status code is dropped; only the message reaches the client.
        this.client.handleError(message);
    }

    @Override
    public void onException(Exception exception) {
        // The exception is handed over first, then handleFailure runs.
        this.client.handleException(exception);
        this.client.handleFailure();
    }
}
