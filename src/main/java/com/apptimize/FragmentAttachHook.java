/*
 * A hook callback: target is the fragment, and args[0] must be an Activity, since it is cast
 * without a check. The fragment's view creation is registered before the listeners hear of the
 * attach.
 */
package com.apptimize;

import android.app.Activity;

import java.lang.reflect.Method;

// A support fragment is attached to an activity: its view creation is hooked, and the listeners hear of it.
class FragmentAttachHook extends HookListener {
    final ActivityLifecycleTracker tracker;

    FragmentAttachHook(ActivityLifecycleTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void invoke(Method method, Object target, Object[] args) {
        tracker.registerViewCreation(target);
        tracker.dispatchActivityEvent(target, (Activity) args[0]);
    }
}
