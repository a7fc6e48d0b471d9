/*
 * notifyReady only writes a debug line under this class's simple name; it changes no state.
 */
package com.apptimize;

// Marks the moment the dashboard said the live session is ready (queued messages then go out).
class ReadyNotifier {
    static final String TAG = ReadyNotifier.class.getSimpleName();

    static void notifyReady() {
        Logger.debug(TAG, "dashboard session ready");
    }
}
