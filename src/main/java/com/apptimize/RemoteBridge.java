/*
 * Takes the app's class loader and target SDK from the context when built. loadNative then builds
 * the init task and calls its run directly, passing these together with HookListener.invoke and
 * Logger.log as the methods the engine calls back by name.
 */
package com.apptimize;

import android.content.Context;

// The library's Java side of the native method-hook engine's start: the engine's init gets the class loader, the
// listener type it calls back, the log to write to, the app's target SDK and the rollout's answer.
class RemoteBridge {
    static final String TAG = RemoteBridge.class.getSimpleName();

    // What the engine's init answered; null until it has answered.
    static volatile Integer initResult;

    final ClassLoader classLoader;
    final SdkContext environment;
    private final int targetSdkVersion;

    RemoteBridge(Context context, SdkContext environment) {
        this.classLoader = context.getClassLoader();
        this.environment = environment;
        this.targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
    }

    // Starts the engine on this thread. The address ranges and field offsets are the engine's to find (0, unset).
    void loadNative(boolean enableQALogs) {
        new NativeInitInvokerTask(this, NativeEngine.initMethod(), 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
                HookListener.class.getName(), "invoke", Logger.class.getName(), "log",
                targetSdkVersion, IntTuple.UNSET, enableQALogs).run();
    }
}
