/*
 * Forwards each Android activity lifecycle event to every ActivityCallbacks in the owning
 * LifecycleRegistry's callbacks collection, in that collection's iteration order. The Bundle
 * arguments are dropped, so listeners receive only the Activity. The field owner.callbacks is read
 * again on each event, so the set of listeners a call reaches is whatever the registry holds at
 * that moment.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

class ActivityLifecycleDispatcher implements Application.ActivityLifecycleCallbacks {

    /**
     * Registry whose callbacks collection is iterated on every event; the dispatcher keeps no
     * listeners of its own.
     */
    final LifecycleRegistry owner;

    ActivityLifecycleDispatcher(LifecycleRegistry owner) {
        this.owner = owner;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        for (ActivityCallbacks c : owner.callbacks) {
            c.onActivityCreated(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (ActivityCallbacks c : owner.callbacks) {
            c.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (ActivityCallbacks c : owner.callbacks) {
            c.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (ActivityCallbacks c : owner.callbacks) {
            c.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (ActivityCallbacks c : owner.callbacks) {
            c.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // The outState bundle is not passed on, so listeners have no way to write into it.
        for (ActivityCallbacks c : owner.callbacks) {
            c.onActivitySaveInstanceState(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (ActivityCallbacks c : owner.callbacks) {
            c.onActivityDestroyed(activity);
        }
    }
}
