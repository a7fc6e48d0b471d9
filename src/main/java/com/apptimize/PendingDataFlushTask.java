/*
 * Drains Apptimize.pendingValues. Under the map's lock, it drops entries whose value already
 * matches Apptimize.currentValue, copies the rest and clears the map. Outside the lock, the copy
 * goes to sdk.putValues, or into deferredValues when a log interceptor consumes the message or no
 * sdk exists.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class PendingDataFlushTask extends NamedRunnable {
    PendingDataFlushTask(FlushTrigger callback) {
        owner = callback;
    }

    @Override
    public void run() {
        boolean flag = BuildFlags.flowFlag;
        Map<String, Object> results;
        // Filtering, copying and clearing form a single step for any other code that synchronizes
        // on the same map.
        synchronized (Apptimize.pendingValues) {
            Iterator<Map.Entry<String, Object>> iterator = Apptimize.pendingValues.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                // Example: a pending value equal to the current value for its key is dropped here,
                // so it is never passed on.
                if (Checks.matches(Apptimize.currentValue(entry.getKey()), entry.getValue())) {
                    iterator.remove();
                }
                if (flag) {
                    break;
                }
            }
            // If nothing is left to send, the task returns before touching the interceptor or the
            // sdk.
            if (Apptimize.pendingValues.isEmpty()) {
                return;
            }
            // The snapshot is copied and the map cleared under the lock, so values added after the
            // lock is released wait for the next flush.
            results = new HashMap<>(Apptimize.pendingValues);
            Apptimize.pendingValues.clear();
        }
        if (Apptimize.logInterceptor != null
                && Apptimize.logInterceptor.intercept(ApptimizeOptions.LogLevel.VERBOSE,
                Apptimize.TAG, TAG)) {
            // When the interceptor consumes the message, the values are parked in deferredValues
            // instead of being sent.
            Apptimize.deferredValues.putAll(results);
            return;
        }
        if (Apptimize.sdk != null) {
            // The sdk receives the whole snapshot in one call.
            Apptimize.sdk.putValues(results);
            if (!flag) {
                return;
            }
        }
        // Reached when no sdk exists, so the values are kept in deferredValues.
        Apptimize.deferredValues.putAll(results);
    }

    /**
     * Also used as the message passed to the log interceptor.
     */
    private static final String TAG = decode("");

    final FlushTrigger owner;

    // Reverses the XOR applied to obfuscated string literals.
    private static String decode(String encoded) {
        // Each char is XORed with a key picked by position mod 5 (position 3 uses case 3), and the
        // result is interned.
        char[] chars = encoded.toCharArray();
        int pos = 0;
        while (pos < chars.length) {
            int key;
            switch (pos % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 70;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 14;
                    break;
                default:
                    key = 31;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
            pos++;
        }
        return new String(chars).intern();
    }
}
