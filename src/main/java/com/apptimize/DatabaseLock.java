/*
 * Buffers events in memory under its own monitor and writes them, oldest first, to the store's
 * event queue when flush is called.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

// Writes events to the local store behind their senders: they wait here until flush() writes them. Its users
// also hold it as the store's lock while they read.
class DatabaseLock {
    private final Supplier store;
    final List<JSONObject> pending = new ArrayList<>();

    DatabaseLock(Supplier store) {
        this.store = store;
    }

    synchronized void add(JSONObject event) {
        pending.add(event);
    }

    synchronized int pendingCount() {
        return pending.size();
    }

    synchronized void flush() {
        if (pending.isEmpty()) {
            return;
        }
        EventQueue<JSONObject> queue = store.get().getEventQueue();
        while (!pending.isEmpty()) {
            // Each event is removed only after queue.add returns, so an exception leaves that
            // event and the rest pending for the next flush.
            queue.add(pending.get(0));
            pending.remove(0);
        }
    }
}
