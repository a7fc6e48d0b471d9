/*
 * Listeners arrive through onResult, and each is wrapped with the shared CacheStore before being
 * stored. Activity resume, activity pause and the background signal are then fanned out to every
 * stored wrapper in arrival order, while the other activity events and onForeground are ignored.
 * The copy-on-write list lets a listener be added during a dispatch; the new listener is reached
 * from the next event on.
 */
package com.apptimize;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Hands the activities' resumes and pauses, and the app's going to the background (idle), to the lifecycle callbacks
// that the parts hand out (the session's, registerCallback), each wrapped in the crash guard's GuardedLifecycle.
class LifecycleRelay implements ActivityCallbacks, ForegroundListener, ResultCallback {
    private final CacheStore guard;
    private final List<LifecycleCallbacks> callbacks = new CopyOnWriteArrayList<>();

    LifecycleRelay(CacheStore guard) {
        this.guard = guard;
    }

    @Override
    public void onResult(LifecycleCallbacks listener) {
        callbacks.add(new GuardedLifecycle(guard, listener));
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (LifecycleCallbacks callback : callbacks) {
            callback.onResume(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (LifecycleCallbacks callback : callbacks) {
            callback.onPause(activity);
        }
    }

    @Override
    public void onBackground() {
        for (LifecycleCallbacks callback : callbacks) {
            callback.onIdle();
        }
    }

    @Override
    public void onForeground(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
