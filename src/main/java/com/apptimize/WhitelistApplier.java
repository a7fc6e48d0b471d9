/*
 * Ensures the upload queue is started, then applies the given set as its whitelist, passing the
 * set on as received.
 */
package com.apptimize;

import java.util.Set;

class WhitelistApplier extends NamedRunnable {
    private final DefaultUploadQueue queue;
    private final Set whitelist;

    WhitelistApplier(final DefaultUploadQueue queue, final Set whitelist) {
        this.queue = queue;
        this.whitelist = whitelist;
    }

    @Override
    public void run() {
        queue.ensureStarted();
        queue.applyWhitelist(whitelist);
    }
}
