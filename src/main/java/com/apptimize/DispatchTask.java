/*
 * A task holding one object event; when run, it applies the bound view's rules.
 */
package com.apptimize;

// Runs the rules of a start or end event on the tree of the object it happened to.
class DispatchTask extends NamedRunnable {
    final ObjectEventRelay relay;
    final Object object;
    final int eventType;
    final ViewBinding state;

    DispatchTask(ObjectEventRelay relay, Object object, int eventType, ViewBinding state) {
        this.relay = relay;
        this.object = object;
        this.eventType = eventType;
        this.state = state;
    }

    @Override
    public void run() {
        // Only START passes true, so every other event type is handled as an end.
        state.applyRules(eventType == ObjectListener.START);
    }
}
