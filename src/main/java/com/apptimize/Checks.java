/*
 * Holds static helpers for maps, stack traces, time, files and the install's device id.
 */
package com.apptimize;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

// Small checks and helpers that many classes share.
class Checks {
    // The preferences key of this install's device id.
    private static final String DEVICE_ID_KEY = "deviceId";

    /**
     * A fresh id for each process, until loadDeviceId either stores it or replaces it with the
     * stored one. It is volatile, so every thread reads the loaded id.
     */
    private static volatile String deviceId = UUID.randomUUID().toString();

    static <T> Map<String, T> castValues(Map<String, ?> values, Class<T> type) {
        Map<String, T> result = new HashMap<>();
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            // A value that isn't of the given type throws ClassCastException, and a null value
            // passes through as null.
            result.put(entry.getKey(), type.cast(entry.getValue()));
        }
        return result;
    }

    static int countNonNull(Object... values) {
        int count = 0;
        for (Object value : values) {
            if (value != null) {
                // For example, (x, null, y) gives 2, and no arguments give 0.
                count++;
            }
        }
        return count;
    }

    static String describe(Throwable e) {
        StringWriter writer = new StringWriter();
        // The full stack trace with its causes, as printStackTrace prints it.
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    // This install's id for the device, once the start has loaded it (see loadDeviceId).
    static String getDeviceId() {
        return deviceId;
    }

    // Reads this install's device id from the preferences, or keeps this process's id there the first time.
    static synchronized void loadDeviceId(Context context) {
        String stored = PreferenceStore.getInstance().getString(context, DEVICE_ID_KEY, null);
        // The first run keeps this process's id in the preferences; later runs take the stored
        // one, so the id lasts across starts. The method is synchronized, so two callers can't
        // both store an id.
        if (stored == null) {
            PreferenceStore.getInstance().putString(context, DEVICE_ID_KEY, deviceId);
        } else {
            deviceId = stored;
        }
    }

    static boolean matches(Object a, Object b) {
        // null matches only null.
        return a == null ? b == null : a.equals(b);
    }

    static String now() {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe. Locale.US keeps
        // the digits ASCII.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date());
    }

    static String platformInfo() {
        return "Android " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")";
    }

    // The file's text, or null where it can't be read.
    static String readFile(File file) {
        try (InputStream in = new FileInputStream(file)) {
            // Read fully and decoded as UTF-8. A missing or unreadable file ends in the catch.
            return new String(HashUtils.readFully(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    // Sets the reference and gives back what it held before.
    static <T> T swap(AtomicReference<T> ref, T value) {
        return ref.getAndSet(value);
    }
}
