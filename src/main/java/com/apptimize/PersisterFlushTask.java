/*
 * Flushes the given DatabaseLock when run, but only if the SDK settings report enabled at that
 * moment; otherwise nothing is written.
 */
package com.apptimize;

final class PersisterFlushTask extends NamedRunnable {
    private final SdkContext env;
    private final DatabaseLock persister;

    PersisterFlushTask(final SdkContext env, final DatabaseLock persister) {
        this.env = env;
        this.persister = persister;
    }

    @Override
    public void run() {
        ApptimizeSettings settings = env.getSettings();
        boolean enabled = settings.isEnabled();
        if (enabled) {
            persister.flush();
        }
    }
}
