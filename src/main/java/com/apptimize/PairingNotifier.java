/*
 * Each notifier is built with a context and joins a process-wide list once attach gives it a
 * callback. notifyPaired then posts that callback, with the pairing handler, to every listed
 * notifier's main looper. The CopyOnWriteArrayList lets attach run while a notification iterates;
 * a notifier attached mid-iteration is missed by that round.
 */
package com.apptimize;

import android.content.Context;
import android.os.Handler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Keeps the app's pairing observers and tells each, on the app's main thread, when the device's pairing code
// has been verified.
class PairingNotifier {
    /**
     * Static, so one notifyPaired reaches every attached notifier. This class never removes an
     * entry, and attaching the same notifier twice lists it twice, so it gets posted twice.
     */
    private static final List<PairingNotifier> attached = new CopyOnWriteArrayList<>();

    private final Context context;
    private volatile PairingResultCallback callback;

    PairingNotifier(Context context) {
        this.context = context;
    }

    void attach(PairingResultCallback callback) {
        this.callback = callback;
        attached.add(this);
    }

    static void notifyPaired(PairingHandler handler) {
        for (PairingNotifier notifier : attached) {
            // The callback is read when the posted task runs, not when it is posted. A later
            // attach on the same notifier therefore changes which callback receives a pending
            // post.
            new Handler(notifier.context.getMainLooper()).post(() -> notifier.callback.onResult(handler));
        }
    }
}
