/*
 * Holds a goal name; when run, it posts a GoalTrackingAction wrapping itself to EventQueue.
 */
package com.apptimize;

final class GoalTrackingTask extends NamedRunnable {
    GoalTrackingTask(String name) {
        this.goalName = name;
    }

    @Override
    public void run() {
        EventQueue.post(new GoalTrackingAction(this));
    }
    final String goalName;
}
