/*
 * Callbacks in pairs; only onForeground carries the activity that brought the app back.
 */
package com.apptimize;

import android.app.Activity;

// Hears the app go to the background and come back to the foreground with an activity.
interface ForegroundListener {
    void onBackground();

    void onForeground(Activity activity);
}
