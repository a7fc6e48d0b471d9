/*
 * Wraps a ForegroundListener so that its callbacks are forwarded only while the guard CacheStore
 * is null or not ready. If a forwarded callback leaves the guard ready, ApptimizeInit.init is
 * called. Both callbacks share this check, forward and recheck sequence.
 */
package com.apptimize;

import android.app.Activity;

class GuardedActivityCallback implements ForegroundListener
{
    private final CacheStore guard;
    private final ForegroundListener delegate;

    public GuardedActivityCallback(final CacheStore guard, final ForegroundListener delegate) {
        this.guard = guard;
        this.delegate = delegate;
    }

    @Override
    public void onBackground() {
        if (this.guard != null && this.guard.isReady()) {
            return;
        }
        this.delegate.onBackground();
        // The recheck catches the transition to ready made during the delegate call.
        if (this.guard != null && this.guard.isReady()) {
            ApptimizeInit.init();
        }
    }

    @Override
    public void onForeground(final Activity activity) {
        if (this.guard != null && this.guard.isReady()) {
            return;
        }
        this.delegate.onForeground(activity);
        if (this.guard != null && this.guard.isReady()) {
            ApptimizeInit.init();
        }
    }
}
