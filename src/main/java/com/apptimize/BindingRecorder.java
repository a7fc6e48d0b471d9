/*
 * Writes one debug log line per recorded setter call, for example "name <- method".
 */
package com.apptimize;

import java.lang.reflect.Method;

// Logs which hooked setter changed which property (while BuildFlags.recordBindings is on).
class BindingRecorder {
    private static final String TAG = BindingRecorder.class.getSimpleName();

    static void record(BoundProperty<?, ?, ?> property, Method method) {
        Logger.debug(TAG, property.getName() + " <- " + method);
    }
}
