/*
 * Holds one volatile field, so a reporter set on one thread is seen by the threads of the tasks
 * that flush it.
 */
package com.apptimize;

// Holds the reporter that the library's trace and refresh tasks flush.
class ExperimentTracker {
    volatile Reporter reporter;
}
