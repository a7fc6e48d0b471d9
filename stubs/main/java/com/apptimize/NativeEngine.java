/*
 * Listeners are kept per Method in a concurrent map of copy-on-write lists; addListener returns
 * false for a duplicate, fire calls each listener in registration order, and initMethod finds init
 * by its name.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

// Stand-in for the native method-hook engine, a host that is not rebuilt here. It answers as the engine does when
// its native library is absent: it is not loaded, its init throws UnsatisfiedLinkError, tracing does nothing. It
// keeps the hook listeners registered with it, and fire lets a test make a hooked call reach them.
final class NativeEngine {
    private static final Map<Method, List<HookListener>> listeners = new ConcurrentHashMap<>();

    private NativeEngine() {
    }

    static boolean isLoaded() {
        return false;
    }

    static synchronized boolean addListener(Method method, HookListener listener) {
        List<HookListener> registered = listeners.computeIfAbsent(method, m -> new CopyOnWriteArrayList<>());
        if (registered.contains(listener)) {
            return false;
        }
        return registered.add(listener);
    }

    static void setTracing(boolean on) {
    }

    static int init(long libArtStart, long libArtEnd, long libArtEndX, long libArtCompilerStart,
                    long libArtCompilerEnd, long libArtCompilerEndX, long libCrashReportStart, long libCrashReportEnd,
                    String callbackClassName, String callbackMethodName, ClassLoader classLoader,
                    String loggerClassName, String loggerMethodName, int targetSdkVersion, int offsetsIndex,
                    int offset1, int offset2, int offset3, int offset4, boolean qaLogs, boolean rolloutEnabled) {
        throw new UnsatisfiedLinkError("native hook engine not loaded");
    }

    static Method initMethod() {
        for (Method method : NativeEngine.class.getDeclaredMethods()) {
            if (method.getName().equals("init")) {
                return method;
            }
        }
        throw new IllegalStateException();
    }

    // A test's hooked call: each listener registered for the method hears it.
    static void fire(Method method, Object target, Object... args) {
        List<HookListener> registered = listeners.get(method);
        if (registered != null) {
            for (HookListener listener : registered) {
                listener.invoke(method, target, args);
            }
        }
    }
}
