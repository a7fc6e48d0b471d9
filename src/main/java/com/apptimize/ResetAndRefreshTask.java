/*
 * Runnable that clears the client's connection and then calls reconnect, in that order, so
 * reconnect starts without the old connection. It locks only this task instance, not the client.
 */
package com.apptimize;

class ResetAndRefreshTask extends NamedRunnable {
    ResetAndRefreshTask(final ListenerAdapter resetOwner) {
        this.resetOwner = resetOwner;
    }
    final ListenerAdapter resetOwner;
    
    @Override
    public void run() {
        synchronized (this) {
            this.resetOwner.client.connection = null;
            this.resetOwner.client.reconnect();
        }
    }
}
