/*
 * Static wrapper over NativeEngine. It reports whether hooking may run (the engine is loaded and
 * the rollout is active), registers HookListeners on methods, switches tracing, and fences
 * framework reflection with a ReentrantLock. isHookReady and releaseHook go in pairs: a true
 * answer leaves the lock held by the calling thread until releaseHook.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.concurrent.locks.ReentrantLock;

// The library's front of the native method-hook engine: whether the engine runs here, the hook listeners handed to
// it, its tracing of new views, and the fence around the framework reflection that the engine opens.
class ApptimizeBootstrap {
    static final String TAG = ApptimizeBootstrap.class.getSimpleName();

    // Set by the engine: reflection into the framework was checked, and is open now.
    static volatile boolean reflectionOk;
    static volatile boolean reflectionAvailable;

    private static final ReentrantLock reflectionLock = new ReentrantLock();

    // The engine is loaded and the rollout lets it run.
    static boolean isLoadedAndEnabled() {
        return NativeEngine.isLoaded() && RolloutManager.isActive();
    }

    // Hooks the method for the listener unless that listener hooks it already; true if it was added.
    static boolean addListenerIfAbsent(Method method, HookListener listener) {
        // Delegates entirely to NativeEngine.addListener, which decides what counts as already
        // hooked.
        return NativeEngine.addListener(method, listener);
    }

    // As addListenerIfAbsent, for a method that must have a body to hook: an abstract or native one is refused.
    static boolean addListenerIfAbsentChecked(Method method, HookListener listener) {
        int modifiers = method.getModifiers();
        // An abstract or native method has no bytecode body, so it is logged and refused with
        // false before reaching the engine.
        if (Modifier.isAbstract(modifiers) || Modifier.isNative(modifiers)) {
            Logger.warn(TAG, "No body to hook: " + method);
            return false;
        }
        return addListenerIfAbsent(method, listener);
    }

    static void startTracing() {
        NativeEngine.setTracing(true);
    }

    static void stopTracing() {
        NativeEngine.setTracing(false);
    }

    // True if framework reflection is open; the caller then holds it until releaseHook.
    static boolean isHookReady() {
        // Checked before locking, so a false answer never takes the lock and needs no release.
        if (!reflectionAvailable) {
            return false;
        }
        // Reentrant: a thread calling this twice holds the lock twice and needs two releaseHook
        // calls to free it.
        reflectionLock.lock();
        return true;
    }

    static void releaseHook() {
        // Guarded so that a call made without the lock, for example after a false isHookReady,
        // does nothing instead of throwing IllegalMonitorStateException.
        if (reflectionLock.isHeldByCurrentThread()) {
            reflectionLock.unlock();
        }
    }

    // The engine opens reflection after a collection; one runs unless reflection was checked already.
    static void runGcIfNeeded() {
        if (!reflectionOk) {
            // Only a request: the VM may not collect right away.
            Runtime.getRuntime().gc();
        }
    }
}
