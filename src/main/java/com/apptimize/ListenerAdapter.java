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
    public void onMessage(String str) {
        this.client.handleText(str);
    }

    @Override
    public void onData(byte[] bArr) {
        this.client.handleData(bArr);
    }

    @Override
    public void onError(int i, String str) {
        this.client.handleError(str);
    }

    @Override
    public void onException(Exception exception) {
        this.client.handleException(exception);
        this.client.handleFailure();
    }
}
