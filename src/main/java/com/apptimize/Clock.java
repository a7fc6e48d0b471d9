/*
 * Wraps System.currentTimeMillis and SystemClock.elapsedRealtime so callers read time through one
 * object. startTime is captured once, when the Clock is constructed.
 */
package com.apptimize;

import android.os.SystemClock;

// The library's clock: wall-clock time (now, timestamp), time since boot (uptime), and when the library started.
class Clock {
    private final long startTime = System.currentTimeMillis();

    long now() {
        return System.currentTimeMillis();
    }

    long timestamp() {
        return now();
    }

    long uptime() {
        return SystemClock.elapsedRealtime();
    }

    long startTime() {
        return startTime;
    }

    /**
     * Milliseconds from a wall-clock start to now; for example, a start of 1000 and a now of 1500
     * give 500.
     */
    long elapsedSince(long start) {
        return now() - start;
    }

    // A time read back from storage: the stored time, or the fallback where none was stored (0).
    long resolve(long stored, long fallback) {
        return stored != 0 ? stored : fallback;
    }
}
