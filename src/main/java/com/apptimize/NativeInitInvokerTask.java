/*
 * Runnable that calls a reflected static native-init method with a fixed, ordered argument list
 * and stores the returned Integer in RemoteBridge.initResult. The arguments are the libArt,
 * libArtCompiler and libCrashReport start and end values, the callback and native-logger class and
 * method names, the bridge's class loader, the target SDK level, the five IntTuple values, the
 * QA-log flag and the rollout manager's enabled state. IllegalAccessException and
 * InvocationTargetException are logged through the bridge's environment logger with one of two
 * prepared messages. Other exceptions escape run.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class NativeInitInvokerTask extends NamedRunnable {
    /**
     * Only stores its arguments without checking them, so a null method or tuple shows up later as
     * a NullPointerException from run.
     */
    NativeInitInvokerTask(final RemoteBridge remoteBridge, final Method initNative, final long libArtStart, final long libArtEnd, final long libArtEndX, final long libArtCompilerStart, final long libArtCompilerEnd, final long libArtCompilerEndX, final long libCrashReportStart, final long libCrashReportEnd, final String callbackClassName, final String callbackMethodName, final String nativeLoggerClassName, final String nativeLoggerMethodName, final int targetSdkVersion, final IntTuple unsafeOffsets, final boolean enableQALogs) {
        this.remoteBridge = remoteBridge;
        this.initNative = initNative;
        this.libArtStart = libArtStart;
        this.libArtEnd = libArtEnd;
        this.libArtEndX = libArtEndX;
        this.libArtCompilerStart = libArtCompilerStart;
        this.libArtCompilerEnd = libArtCompilerEnd;
        this.libArtCompilerEndX = libArtCompilerEndX;
        this.libCrashReportStart = libCrashReportStart;
        this.libCrashReportEnd = libCrashReportEnd;
        this.callbackClassName = callbackClassName;
        this.callbackMethodName = callbackMethodName;
        this.nativeLoggerClassName = nativeLoggerClassName;
        this.nativeLoggerMethodName = nativeLoggerMethodName;
        this.targetSdkVersion = targetSdkVersion;
        this.unsafeOffsets = unsafeOffsets;
        this.enableQALogs = enableQALogs;
    }
    final RemoteBridge remoteBridge;
    /**
     * Invoked with a null receiver, so it must be static. Its parameters must accept the 21
     * arguments passed in run, in that order; otherwise invoke throws IllegalArgumentException,
     * which is not caught here.
     */
    final Method initNative;
    final long libArtStart;
    final long libArtEnd;
    final long libArtEndX;
    final long libArtCompilerStart;
    final long libArtCompilerEnd;
    final long libArtCompilerEndX;
    final long libCrashReportStart;
    final long libCrashReportEnd;
    final String callbackClassName;
    final String callbackMethodName;
    final String nativeLoggerClassName;
    final String nativeLoggerMethodName;
    final int targetSdkVersion;
    /**
     * Its index and its first to fourth fields are passed as five consecutive arguments, index
     * first.
     */
    final IntTuple unsafeOffsets;
    final boolean enableQALogs;
    private static final String[] messages;
    static {
        // XOR-decodes the stored strings
        String[] decoded = new String[2];
        String[] sources = {"", ""};
        for (int n = 0; n < sources.length; n++) {
            char[] chars = sources[n].toCharArray();
            int i = 0;
            while (i < chars.length) {
                int key;
                // Same five-key cycle for both strings, keyed by character index modulo 5. For
                // example, index 4 takes the default key.
                switch (i % 5) {
                    case 0:
                        key = 15;
                        break;
                    case 1:
                        key = 57;
                        break;
                    case 2:
                        key = 1;
                        break;
                    case 3:
                        key = 34;
                        break;
                    default:
                        key = 83;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
                i++;
            }
            decoded[n] = new String(chars).intern();
        }
        messages = decoded;
    }
    
    @Override
    public void run() {
        try {
            // RolloutManager.isEnabled() is evaluated when the task runs, not at construction. The
            // result is cast to Integer, so a return of another type throws ClassCastException.
            // The result goes into a static field that every bridge shares.
            RemoteBridge.initResult = (Integer)this.initNative.invoke(null, this.libArtStart, this.libArtEnd, this.libArtEndX, this.libArtCompilerStart, this.libArtCompilerEnd, this.libArtCompilerEndX, this.libCrashReportStart, this.libCrashReportEnd, this.callbackClassName, this.callbackMethodName, this.remoteBridge.classLoader, this.nativeLoggerClassName, this.nativeLoggerMethodName, this.targetSdkVersion, this.unsafeOffsets.index, this.unsafeOffsets.first, this.unsafeOffsets.second, this.unsafeOffsets.third, this.unsafeOffsets.fourth, this.enableQALogs, RolloutManager.isEnabled());
        }
        catch (IllegalAccessException ex) {
            // Access failure uses the second prepared message, with the exception text produced by
            // Checks.describe.
            this.remoteBridge.environment.getLogger().error(RemoteBridge.TAG, NativeInitInvokerTask.messages[1], Checks.describe(ex));
        }
        catch (InvocationTargetException ex) {
            // Wraps any exception thrown inside the native-init method. On either failure,
            // initResult keeps whatever value it held before.
            this.remoteBridge.environment.getLogger().error(RemoteBridge.TAG, NativeInitInvokerTask.messages[0], Checks.describe(ex));
        }
    }
}
