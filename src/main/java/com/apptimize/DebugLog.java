package com.apptimize;

// Another name of the library's log.
class DebugLog extends Logger {
    // How many entries an LruEntryCache keeps that nothing holds.
    static int maxEntries = 50;
}
