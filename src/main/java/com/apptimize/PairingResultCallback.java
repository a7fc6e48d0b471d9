/*
 * Declares the one callback that PairingNotifier posts on the main thread.
 */
package com.apptimize;

// The app's pairing observer: handed what it needs to show and check the device's pairing with the dashboard.
public interface PairingResultCallback {
    void onResult(PairingHandler handler);
}
