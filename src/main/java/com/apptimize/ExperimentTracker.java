package com.apptimize;

// Holds the reporter that the library's trace and refresh tasks flush. (Issue 8's type: written here only as far
// as EventLog, which the experiment state logs to, needs it.)
class ExperimentTracker {
    volatile Reporter reporter;
}
