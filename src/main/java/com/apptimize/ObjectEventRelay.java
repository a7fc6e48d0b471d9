/*
 * Relays object events to the tracker. Objects with no binding are ignored; for the rest, a
 * DispatchTask carrying the binding is posted to the tracker's executor, and then the activity
 * tracker is flushed.
 */
package com.apptimize;

class ObjectEventRelay implements ObjectListener {
    final ActivityViewTracker tracker;

    private ObjectEventRelay(ActivityViewTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void dispatchEvent(Object object, int eventType) {
        ViewBinding state = tracker.objectStates.getBinding(object);
        if(state == null)
            return;
        tracker.executor.post(new DispatchTask(this, object, eventType, state));
        tracker.activityTracker.flush();
    }

    /**
     * The EmptyHolder argument is ignored, and setup is delegated to the private constructor.
     */
    ObjectEventRelay(ActivityViewTracker tracker, EmptyHolder tag) {
        this(tracker);
    }
}
