/*
 * Only the task's metric name is sent; null is passed as the custom event's second argument.
 */
package com.apptimize;

// Sends a metric the app tracked.
class MetricTrackingAction extends TrackingAction {
    private final MetricTrackingTask task;

    MetricTrackingAction(MetricTrackingTask task) {
        this.task = task;
    }

    @Override
    void apply(EventSender eventSender) {
        eventSender.sendCustomEvent(task.metricName, null);
    }
}
