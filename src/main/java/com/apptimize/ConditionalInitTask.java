/*
 * Runnable that reconnects the socket client only while its state is CONNECTED. It checks and
 * reconnects under the client's monitor, so the state cannot change in between.
 */
package com.apptimize;

class ConditionalInitTask extends NamedRunnable {
    ConditionalInitTask(final SocketClient socketClient) {
        this.socketClient = socketClient;
    }
    final SocketClient socketClient;
    
    @Override
    public void run() {
        synchronized (this.socketClient) {
            if (this.socketClient.state == SocketState.CONNECTED) {
                this.socketClient.reconnect();
            }
        }
    }
}
