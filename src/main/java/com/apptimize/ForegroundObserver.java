/*
 * Through this interface listeners can only be added, never removed.
 */
package com.apptimize;

// Tells whether the app is in the background, and tells its listeners when that changes.
interface ForegroundObserver {
    void addListener(ForegroundListener listener);

    boolean isInBackground();
}
