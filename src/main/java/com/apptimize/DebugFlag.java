/*
 * Keeps a registry from channel names to lists of BoundMethods, guarded by this object's lock.
 * register appends to a name's list, peersOf returns a new list of the other members under a name,
 * and reset empties the registry. It also holds an enabled flag fixed at construction and a
 * volatile handler slot.
 */
package com.apptimize;

import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// The channel between the library's processes. Each part that shares state registers its bound methods under a
// name; a call made through one of them is run by the others registered under that name. Enabled when this
// process takes part.
public class DebugFlag {
    private final Map<String, List<BoundMethods>> registered = new HashMap<>();
    private final boolean enabled;
    // The start's command handler, on which a peer's checksum that differs from this process's is reported.
    volatile ApptimizeHandler handler;

    DebugFlag(boolean enabled) {
        this.enabled = enabled;
    }

    synchronized void register(String name, BoundMethods methods) {
        // The list for a name is created on first use; registering the same methods twice adds
        // them twice.
        List<BoundMethods> parts = registered.get(name);
        if (parts == null) {
            parts = new ArrayList<>();
            registered.put(name, parts);
        }
        parts.add(methods);
    }

    // The parts registered under the name, the caller left out.
    synchronized List<BoundMethods> peersOf(String name, BoundMethods caller) {
        List<BoundMethods> peers = new ArrayList<>();
        List<BoundMethods> parts = registered.get(name);
        if (parts != null) {
            for (BoundMethods methods : parts) {
                // Uses identity comparison, so only the caller object itself is skipped. A name
                // with no registrations gives an empty list.
                if (methods != caller) {
                    peers.add(methods);
                }
            }
        }
        return peers;
    }

    boolean isEnabled() {
        return enabled;
    }

    // Reads of the local store run off the main thread.
    void checkThread() {
        // Compares the current looper with the main looper; a thread with no looper gives null and
        // passes the check.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Not to be called on the main thread");
        }
    }

    // Forgets the parts registered on the channel: each registers again when it is next created.
    synchronized void reset() {
        registered.clear();
    }
}
