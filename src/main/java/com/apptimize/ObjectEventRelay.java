package com.apptimize;

class ObjectEventRelay implements ObjectListener {
    final ActivityViewTracker tracker;

    private ObjectEventRelay(ActivityViewTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void dispatchEvent(Object object, int eventType) {
        StyleRule2 state = tracker.objectStates.lookup(object);
        if(state == null)
            return;
        tracker.executor.execute(new DispatchTask(this, object, eventType, state));
        tracker.sessionManager.notifyChanged();
    }

    ObjectEventRelay(ActivityViewTracker tracker, AccessTag tag) {
        this(tracker);
    }
}
