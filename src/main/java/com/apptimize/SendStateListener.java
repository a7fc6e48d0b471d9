/*
 * One callback, given a boolean that turns sending on or off.
 */
package com.apptimize;

// Told by the pairing whether the library may send to the dashboard.
interface SendStateListener {
    void setSendEnabled(boolean sendEnabled);
}
