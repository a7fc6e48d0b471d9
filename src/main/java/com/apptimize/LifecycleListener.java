/*
 * Start and stop callbacks; neither receives any arguments.
 */
package com.apptimize;

public interface LifecycleListener {
    void onStart();

    void onStop();
}
