/*
 * Hands the app's pairing observer the manager's current pairing code, and a call that re-runs the
 * manager's pairing check and returns its result.
 */
package com.apptimize;

// What the app's pairing observer is handed: the code to show on the device, and a new check of that code
// (which, once the device is paired, lets the session send).
public class PairingHandler {
    private final PairingManager manager;

    PairingHandler(PairingManager manager) {
        this.manager = manager;
    }

    public String getPairingCode() {
        return manager.pairingCode.get();
    }

    /**
     * Restarts verification before waiting, so the wait concerns the new check. It notifies the
     * pairing state after, then returns the awaited result.
     */
    public boolean checkPairing() {
        manager.restartVerification();
        boolean paired = manager.awaitPairing();
        manager.notifyPairingState();
        return paired;
    }
}
