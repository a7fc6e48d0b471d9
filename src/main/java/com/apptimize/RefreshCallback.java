package com.apptimize;

class RefreshCallback implements ActionCallback {

    final ActivityViewTracker owner;

    private RefreshCallback(ActivityViewTracker owner) {
        this.owner = owner;
    }

    @Override
    public void execute() {
        owner.refresh(false);
    }
}
