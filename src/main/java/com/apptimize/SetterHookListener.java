/*
 * Forwards each setter call seen by the hook engine to the hook registry of the tracker's node
 * factory, passing the setter method and the view it ran on; the call's arguments are not used.
 */
package com.apptimize;

import java.lang.reflect.Method;

// What the hook engine calls when a hooked property setter runs on a view: the visual editor's node of that
// view hears it, so that a change the app makes itself is kept as the original value.
class SetterHookListener extends HookListener {
    final ActivityViewTracker tracker;

    SetterHookListener(ActivityViewTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void invoke(Method method, Object target, Object[] args) {
        tracker.nodeFactory.getHookRegistry().onSetterCalled(method, target);
    }
}
