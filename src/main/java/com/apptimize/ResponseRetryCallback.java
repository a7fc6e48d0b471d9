/*
 * When run, finishes the owning task's config update with true; ResponseHandlingTask gives it to
 * the state holder.
 */
package com.apptimize;

class ResponseRetryCallback extends NamedRunnable {
    private final ResponseHandlingTask task;

    ResponseRetryCallback(ResponseHandlingTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.configManager.finishUpdate(true);
    }
}
