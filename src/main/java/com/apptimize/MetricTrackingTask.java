/*
 * Holds a metric name; when run, it posts a MetricTrackingAction wrapping itself to EventQueue.
 */
package com.apptimize;

final class MetricTrackingTask extends NamedRunnable {
    MetricTrackingTask(String name) {
        this.metricName = name;
    }

    @Override
    public void run() {
        EventQueue.post(new MetricTrackingAction(this));
    }
    final String metricName;
}
