/*
 * One dispatcher is registered per instance, in the constructor. The copy-on-write list lets
 * callbacks be added while a dispatch iterates, without disturbing that dispatch.
 */
package com.apptimize;

import android.app.Application;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// The library's one registration with the app's activity lifecycle: its dispatcher hands each callback to the
// parts added here, in the order they were added.
class LifecycleRegistry {
    final List<ActivityCallbacks> callbacks = new CopyOnWriteArrayList<>();

    LifecycleRegistry(Application application) {
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleDispatcher(this));
    }

    void addCallback(ActivityCallbacks callback) {
        callbacks.add(callback);
    }
}
