/*
 * Holds the task; when applied, it sends a custom event named by the task's goal, with null as its
 * second argument.
 */
package com.apptimize;

// Sends a goal the app reached.
class GoalTrackingAction extends TrackingAction {
    private final GoalTrackingTask task;

    GoalTrackingAction(GoalTrackingTask task) {
        this.task = task;
    }

    @Override
    void apply(EventSender eventSender) {
        eventSender.sendCustomEvent(task.goalName, null);
    }
}
