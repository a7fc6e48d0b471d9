/*
 * Single-method callback that receives a LifecycleCallbacks instance.
 */
package com.apptimize;

public interface ResultCallback {
  void onResult(LifecycleCallbacks listener);
}
