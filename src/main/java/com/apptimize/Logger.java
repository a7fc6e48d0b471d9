/*
 * Every method is a one-line pass-through to android.util.Log. Verbose names go to Log.v, debug
 * names to Log.d, info-like names to Log.i, warn names to Log.w, error-like names to Log.e and
 * fatal to Log.wtf. The overloads without a tag log under this class's simple name.
 */
package com.apptimize;

import android.util.Log;

// The library's log. Its callers name one level many ways; each name below writes at one level.
public class Logger {
    /**
     * Used only by log(msg) and trace(msg), the overloads that take no tag.
     */
    private static final String TAG = Logger.class.getSimpleName();

    public static void verbose(String tag, String msg) { Log.v(tag, msg); }
    public static void logVerbose(String tag, String msg) { Log.v(tag, msg); }
    public static void trace(String tag, String msg) { Log.v(tag, msg); }
    public static void log(String tag, String msg) { Log.v(tag, msg); }
    public static void log(String msg) { Log.v(TAG, msg); }
    public static void trace(String msg) { Log.v(TAG, msg); }

    public static void debug(String tag, String msg) { Log.d(tag, msg); }
    public static void debug(String tag, String msg, Throwable e) { Log.d(tag, msg, e); }
    public static void d(String tag, String msg) { Log.d(tag, msg); }
    public static void logDebug(String tag, String msg) { Log.d(tag, msg); }

    public static void info(String tag, String msg) { Log.i(tag, msg); }
    public static void info(String tag, String msg, Throwable e) { Log.i(tag, msg, e); }
    public static void i(String tag, String msg) { Log.i(tag, msg); }
    public static void logInfo(String tag, String msg) { Log.i(tag, msg); }
    public static void note(String tag, String msg) { Log.i(tag, msg); }
    public static void notice(String tag, String msg) { Log.i(tag, msg); }

    public static void warn(String tag, String msg) { Log.w(tag, msg); }
    /**
     * Overloads with a Throwable pass it to Log, so its stack trace is printed after the message.
     */
    public static void warn(String tag, String msg, Throwable e) { Log.w(tag, msg, e); }
    public static void logWarn(String tag, String msg) { Log.w(tag, msg); }
    public static void warnWithCause(String tag, String msg, Throwable e) { Log.w(tag, msg, e); }

    public static void error(String tag, String msg) { Log.e(tag, msg); }
    public static void error(String tag, String msg, Throwable e) { Log.e(tag, msg, e); }
    public static void logError(String tag, String msg) { Log.e(tag, msg); }
    public static void errorWithCause(String tag, String msg, Throwable e) { Log.e(tag, msg, e); }
    public static void logException(String tag, String msg, Throwable e) { Log.e(tag, msg, e); }
    public static void logThrowable(String tag, String msg, Throwable e) { Log.e(tag, msg, e); }
    public static void severe(String tag, String msg) { Log.e(tag, msg); }
    public static void severe(String tag, String msg, Throwable e) { Log.e(tag, msg, e); }
    /**
     * Log.wtf may, depending on system settings, end the process, unlike every other method here.
     */
    public static void fatal(String tag, String msg, Throwable e) { Log.wtf(tag, msg, e); }

    /**
     * The detail is appended with no separator, so msg "Failed: " with detail "timeout" logs
     * "Failed: timeout"; the caller supplies any spacing.
     */
    public static void error(String tag, String msg, String detail) { Log.e(tag, msg + detail); }
}
