/*
 * Hands each NamedRunnable to the given ExecutorService inside an ExecuteTask that also gets this
 * runner, and returns without waiting.
 */
package com.apptimize;

import java.util.concurrent.ExecutorService;

public class AsyncRunner {

    static final String TAG = AsyncRunner.class.getSimpleName();
    private final ExecutorService executor;

    public AsyncRunner(ExecutorService executor) {
        this.executor = executor;
    }

    public void execute(final NamedRunnable command) {
        executor.submit(new ExecuteTask(this, command));
    }

}
