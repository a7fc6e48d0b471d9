/*
 * Holds the device's manufacturer, model, release string and API level as final fields. current()
 * reads them from android.os.Build, while the constructor lets other values be supplied.
 */
package com.apptimize;

import android.os.Build;

// The device's facts: maker, model, Android release and API level.
class DeviceInfo {
    final String manufacturer;
    final String model;
    final String release;
    final int sdkInt;

    DeviceInfo(String manufacturer, String model, String release, int sdkInt) {
        this.manufacturer = manufacturer;
        this.model = model;
        this.release = release;
        this.sdkInt = sdkInt;
    }

    static DeviceInfo current() {
        return new DeviceInfo(Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.SDK_INT);
    }
}
