/*
 * Applies a tracked event by sending it as a custom event under its name. The event carries a
 * one-entry map holding the task's value under the key "value".
 */
package com.apptimize;

import java.util.Collections;

// Sends an event the app tracked, with its value.
class EventTrackingAction extends TrackingAction {
    private final EventTrackingTask task;

    EventTrackingAction(EventTrackingTask task) {
        this.task = task;
    }

    @Override
    void apply(EventSender eventSender) {
        eventSender.sendCustomEvent(task.eventName, Collections.<String, Object>singletonMap("value", task.value));
    }
}
