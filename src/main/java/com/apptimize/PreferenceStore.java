/*
 * One shared instance reads and writes strings, booleans and dates in a single private preferences
 * file, looked up from the given context on every call. Writes go through apply, so they return
 * before the value reaches disk. Dates are kept as epoch milliseconds in a long.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

// The library's stored values, in the app's shared preferences.
class PreferenceStore {
    private static final PreferenceStore instance = new PreferenceStore();

    static PreferenceStore getInstance() {
        return instance;
    }

    private SharedPreferences preferences(Context context) {
        // The file is named after this class's full name, so moving or renaming the class leaves
        // earlier values in a file no longer read.
        return context.getSharedPreferences(PreferenceStore.class.getName(), Context.MODE_PRIVATE);
    }

    String getString(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    void putString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    boolean getBoolean(Context context, String key, boolean defaultValue) {
        return preferences(context).getBoolean(key, defaultValue);
    }

    void putBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    Date getDate(Context context, String key, Date defaultValue) {
        SharedPreferences prefs = preferences(context);
        // contains is checked first because a stored 0 is a real value: it gives the epoch date,
        // not the default.
        return prefs.contains(key) ? new Date(prefs.getLong(key, 0L)) : defaultValue;
    }

    void putDate(Context context, String key, Date value) {
        // A null value throws here, because getTime is called on it.
        preferences(context).edit().putLong(key, value.getTime()).apply();
    }

    void addListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences(context).registerOnSharedPreferenceChangeListener(listener);
    }
}
