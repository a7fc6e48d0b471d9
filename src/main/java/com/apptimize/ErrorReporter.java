/*
 * Every report path ends in reportWithDetails, which logs the type's name and the details map at
 * error level. The exception form wraps the exception in ErrorParams first.
 */
package com.apptimize;

import java.util.Collections;
import java.util.Map;

// Reports the library's own faults: each report is logged with its type and details (for an exception, its hash).
class ErrorReporter {
    static final String TAG = ErrorReporter.class.getSimpleName();

    void report(ErrorType type) {
        // With no details, an empty map is logged after the type.
        reportWithDetails(type, Collections.<String, Object>emptyMap());
    }

    void report(ErrorType type, Exception exception) {
        reportWithDetails(type, new ErrorParams(this, exception));
    }

    void reportWithDetails(ErrorType type, Map<String, Object> details) {
        Logger.error(TAG, type.name() + " " + details);
    }

    // Runs a task that files a report, on the library's background pool; what it throws is reported under the type.
    void dispatch(ErrorType type, NamedRunnable task) {
        ExecutorHolder.executor.execute(() -> {
            // Only RuntimeExceptions are caught and reported; an Error thrown by the task is not
            // reported here.
            try {
                task.run();
            } catch (RuntimeException e) {
                report(type, e);
            }
        });
    }
}
