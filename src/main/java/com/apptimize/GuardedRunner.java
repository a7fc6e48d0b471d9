/*
 * Only RuntimeException is caught; an Error still reaches the caller.
 */
package com.apptimize;

// Runs an action; an exception it throws is logged with the message instead of going on.
class GuardedRunner {
    static void run(String tag, Runnable action, String message) {
        try {
            action.run();
        } catch (RuntimeException e) {
            Logger.error(tag, message, e);
        }
    }
}
