package com.apptimize;

// Sends what the library has recorded; flush sends it now. (Issue 8's type: written here only as far as EventLog,
// which the experiment state logs to, needs it.)
abstract class Reporter {
    abstract void flush();
}
