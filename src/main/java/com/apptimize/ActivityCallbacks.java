/*
 * The seven activity lifecycle callbacks, each handed the activity concerned. An implementer must
 * define all of them, even as empty methods.
 */
package com.apptimize;

import android.app.Activity;

// A part that hears the app's activity lifecycle through the LifecycleRegistry.
interface ActivityCallbacks {
    void onActivityCreated(Activity activity);

    void onActivityStarted(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityStopped(Activity activity);

    void onActivitySaveInstanceState(Activity activity);

    void onActivityDestroyed(Activity activity);
}
