/*
 * Asks the ConnectivityManager on every call rather than caching, so the answer follows the
 * current state. A missing manager, no active network, or a network that is not connected all
 * count as offline.
 */
package com.apptimize;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

// Whether the device has a network connection now.
class NetworkStatus {
    private final Context context;

    NetworkStatus(Context context) {
        this.context = context;
    }

    boolean isOffline() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info == null || !info.isConnected();
    }
}
