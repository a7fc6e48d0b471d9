/*
 * Called by the hook engine with the hooked method's arguments; args[1] is cast to View and passed
 * with the fragment to dispatchViewEvent, so a non-View value there throws ClassCastException and
 * an array shorter than two throws ArrayIndexOutOfBoundsException.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

// A support fragment creates its view (inflater, container, saved state): the listeners get the container.
class ViewCreateHandler extends HookListener {
    final ActivityLifecycleTracker tracker;

    ViewCreateHandler(ActivityLifecycleTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void invoke(Method method, Object target, Object[] args) {
        tracker.dispatchViewEvent(target, (View) args[1]);
    }
}
