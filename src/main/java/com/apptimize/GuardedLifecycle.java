/*
 * Passes lifecycle callbacks to a delegate only while the cache store is not ready. Whenever a
 * delegated call leaves the store ready, it calls ApptimizeInit.init, and from then on the
 * callbacks do nothing while the store stays ready. A null store never counts as ready, so every
 * call is delegated and init never runs.
 */
package com.apptimize;

import android.app.Activity;

class GuardedLifecycle implements LifecycleCallbacks {
    private final LifecycleCallbacks delegate;
    private final CacheStore cacheStore;

    public GuardedLifecycle(CacheStore cacheStore, LifecycleCallbacks callbacks) {
        this.cacheStore = cacheStore;
        this.delegate = callbacks;
    }

    @Override
    public void onIdle() {
        // Readiness is checked before delegating so that a ready store skips the delegate. It is
        // checked again afterwards because the delegate's own work may have made the store ready.
        if(cacheStore!=null && cacheStore.isReady()) return;
        delegate.onIdle();
        if(cacheStore!=null && cacheStore.isReady()) {
            ApptimizeInit.init();
        }
    }

    @Override
    public void onResume(Activity activity) {
        if(cacheStore==null || !cacheStore.isReady()) {
            delegate.onResume(activity);
            if(cacheStore!=null && cacheStore.isReady()) {
                ApptimizeInit.init();
            }
        }
    }

    @Override
    public void onPause(Activity activity) {
        if(cacheStore==null || !cacheStore.isReady()) {
            delegate.onPause(activity);
            if(cacheStore!=null && cacheStore.isReady()) {
                ApptimizeInit.init();
            }
        }
    }
}
