/*
 * On each change it writes one debug line, appId then ": " then the key, without reading the new
 * value, so a removed key logs the same as a changed one.
 */
package com.apptimize;

import android.content.SharedPreferences;

// Logs the changes of the library's stored values, with the app id they were registered for.
class UserIdCallback implements SharedPreferences.OnSharedPreferenceChangeListener {
    private final String appId;

    UserIdCallback(String appId) {
        this.appId = appId;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        Logger.debug(EnvironmentUtils.TAG, appId + ": " + key);
    }
}
