/*
 * Wraps each task in a TaskRunner before handing it over, so the given executor decides the
 * thread.
 */
package com.apptimize;

import java.util.concurrent.Executor;

// Where the library's tasks run: a task handed to an executor runs there, and what it throws is logged.
class Environment {
    void execute(Executor executor, NamedRunnable task) {
        executor.execute(new TaskRunner(task));
    }
}
