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
        SocketClient.access$700(this.client, str);
    }

    @Override
    public void onData(byte[] bArr) {
        SocketClient.access$800(this.client, bArr);
    }

    @Override
    public void onError(int i, String str) {
        this.client.handleError(str);
    }

    @Override
    public void onException(Exception exception) {
        SocketClient.access$1000(this.client, exception);
        this.client.handleFailure();
    }
}
