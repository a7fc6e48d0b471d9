/*
 * Runnable that schedules a TaskQueueDrainTask through GuardedTaskRunner under the experiment
 * manager's tag, passing itself so the drain task can reach the manager's action callbacks.
 */
package com.apptimize;

class ProcessorDispatchTask extends NamedRunnable {
    ProcessorDispatchTask(final ExperimentManager experimentManager) {
        this.experimentManager = experimentManager;
    }
    final ExperimentManager experimentManager;
    
    @Override
    public void run() {
        GuardedTaskRunner.schedule(ExperimentManager.TAG, new TaskQueueDrainTask(this));
    }
}
