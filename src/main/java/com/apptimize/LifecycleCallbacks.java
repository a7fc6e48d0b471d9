/*
 * LifecycleRelay invokes these through a GuardedLifecycle wrapper around each listener.
 */
package com.apptimize;

import android.app.Activity;

// Hears the app go idle and its activities resume and pause.
interface LifecycleCallbacks {
    void onIdle();

    void onResume(Activity activity);

    void onPause(Activity activity);
}
