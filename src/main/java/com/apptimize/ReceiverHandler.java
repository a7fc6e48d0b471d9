/*
 * Hook callback that passes each intercepted call's target object, ignoring the method and
 * arguments, to the tracker's fragment-event dispatch.
 */
package com.apptimize;

import java.lang.reflect.Method;

class ReceiverHandler extends HookListener {
    final ActivityLifecycleTracker tracker;

    ReceiverHandler(ActivityLifecycleTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void invoke(Method method, Object fragment, Object[] args) {
        this.tracker.dispatchFragmentEvent(fragment);
    }
}
