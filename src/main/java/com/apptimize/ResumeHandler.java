/*
 * When the hook fires, passes the resumed object straight to the tracker's dispatchResume,
 * ignoring the method and its arguments.
 */
package com.apptimize;

import java.lang.reflect.Method;

// A support fragment resumes.
class ResumeHandler extends HookListener {
    final ActivityLifecycleTracker tracker;

    ResumeHandler(ActivityLifecycleTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void invoke(Method method, Object target, Object[] args) {
        tracker.dispatchResume(target);
    }
}
