/*
 * Fills a shared reference, once, from a SharedPreferences change.
 */
package com.apptimize;

import android.content.SharedPreferences;

import java.util.concurrent.atomic.AtomicReference;

// Waits for a stored value that wasn't there yet: the first text value stored afterwards fills the reference.
class StoredValueListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    private final AtomicReference<String> value;

    StoredValueListener(AtomicReference<String> value) {
        this.value = value;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Looks the changed key up in the full map. A removed key yields null, and a value that is
        // not a string is ignored.
        Object stored = preferences.getAll().get(key);
        if (stored instanceof String) {
            // compareAndSet from null keeps the first string seen; later changes leave it alone.
            value.compareAndSet(null, (String) stored);
        }
    }
}
