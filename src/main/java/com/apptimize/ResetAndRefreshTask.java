package com.apptimize;

class ResetAndRefreshTask extends NamedRunnable {
    ResetAndRefreshTask(final ResetOwner resetOwner) {
        this.resetOwner = resetOwner;
    }
    final ResetOwner resetOwner;
    
    @Override
    public void run() {
        synchronized (this) {
            this.resetOwner.client.connection = null;
            this.resetOwner.client.restart();
        }
    }
}
