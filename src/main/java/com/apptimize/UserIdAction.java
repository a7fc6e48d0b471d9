/*
 * When run through TrackingAction, passes its UserIdTask's id field to the sender's enqueueKey;
 * the id is read at apply time, not at construction.
 */
package com.apptimize;

// Hands the app's user id to the upload queue.
class UserIdAction extends TrackingAction {
    private final UserIdTask task;

    UserIdAction(UserIdTask task) {
        this.task = task;
    }

    @Override
    void apply(EventSender eventSender) {
        eventSender.enqueueKey(task.id);
    }
}
