/*
 * Routes a hooked fragment stop into the tracker's pause path, passing the fragment along; the
 * hooked method and its arguments are not used.
 */
package com.apptimize;

import java.lang.reflect.Method;

// A support fragment stops.
class StopHandler extends HookListener {
    final ActivityLifecycleTracker tracker;

    StopHandler(ActivityLifecycleTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void invoke(Method method, Object target, Object[] args) {
        tracker.dispatchPause(target);
    }
}
