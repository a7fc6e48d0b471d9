/*
 * Null-safe equality: two nulls match, a null against a number doesn't, and two numbers match by
 * value, so 3 against 3 gives true.
 */
package com.apptimize;

// Whether an update that started at one version of the view paths may still apply: only if no other came since.
class VersionUtils {
    static boolean needsUpdate(Integer current, Integer started) {
        return current == null ? started == null : current.equals(started);
    }
}
