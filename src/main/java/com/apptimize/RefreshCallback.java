/*
 * When executed, asks the owning ActivityViewTracker to schedule an update, passing false.
 */
package com.apptimize;

class RefreshCallback implements ActionCallback {

    final ActivityViewTracker owner;

    RefreshCallback(ActivityViewTracker owner) {
        this.owner = owner;
    }

    @Override
    public void execute() {
        owner.scheduleUpdate(false);
    }
}
