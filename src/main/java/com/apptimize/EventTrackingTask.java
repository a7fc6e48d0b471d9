/*
 * Holds an event name and a numeric value; when run, it posts an EventTrackingAction wrapping
 * itself to EventQueue.
 */
package com.apptimize;

final class EventTrackingTask extends NamedRunnable {
    EventTrackingTask(String name, double eventValue) {
        this.eventName = name;
        this.value = eventValue;
    }

    @Override
    public void run() {
        EventQueue.post(new EventTrackingAction(this));
    }
    final String eventName;
    final double value;
}
