package com.apptimize;

import java.util.Collections;
import java.util.Map;

// Reports the library's own faults: each report is logged with its type and details (for an exception, its hash).
class ErrorReporter {
    static final String TAG = ErrorReporter.class.getSimpleName();

    void report(ErrorType type) {
        reportWithDetails(type, Collections.<String, Object>emptyMap());
    }

    void report(ErrorType type, Exception exception) {
        reportWithDetails(type, new ErrorParams(this, exception));
    }

    void reportWithDetails(ErrorType type, Map<String, Object> details) {
        Logger.error(TAG, type.name() + " " + details);
    }
}
