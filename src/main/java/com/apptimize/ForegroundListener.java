package com.apptimize;

import android.app.Activity;

// Hears the app go to the background (onEvent) and come back to the foreground with an activity (onActivityEvent).
interface ForegroundListener {
    void onEvent();

    void onActivityEvent(Activity activity);
}
