/*
 * Takes the callback list registered for the request id out of the cache and runs each callback in
 * list order.
 */
package com.apptimize;

import java.util.List;

// Runs the callbacks of an image request whose images are all loaded.
class CompletionTask extends NamedRunnable {
    final ImageCache cache;
    final int requestId;

    CompletionTask(ImageCache cache, int requestId) {
        this.cache = cache;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        // The list is removed before it runs, so a second run for the same id finds null and does
        // nothing.
        List<NamedRunnable> callbacks = cache.callbacksById.remove(requestId);
        if (callbacks != null) {
            for (NamedRunnable callback : callbacks) {
                callback.run();
            }
        }
    }
}
