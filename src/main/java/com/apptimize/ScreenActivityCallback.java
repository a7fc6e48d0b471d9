/*
 * Forwards each activity event unchanged to the owner of the screen manager this callback was
 * created with.
 */
package com.apptimize;

import android.app.Activity;

class ScreenActivityCallback extends NamedActivityListener {
    final ScreenManager screenManager;

    ScreenActivityCallback(ScreenManager manager) {
        this.screenManager = manager;
    }

    @Override
    public void onActivity(Activity activity) {
        screenManager.owner.handleActivity(activity);
    }
}
