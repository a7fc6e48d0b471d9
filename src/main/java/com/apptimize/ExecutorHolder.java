/*
 * Two shared static executors. One is a cached pool that makes threads as needed and reuses idle
 * ones; MAIN posts each command to the main looper.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// The library's executors: a background pool, and the app's main thread.
class ExecutorHolder {
    static final ExecutorService executor = Executors.newCachedThreadPool();

    static final Executor MAIN = new Executor() {
        @Override
        public void execute(Runnable command) {
            // A new Handler per command. The command runs later on the main thread, even when
            // execute is called from that thread.
            new Handler(Looper.getMainLooper()).post(command);
        }
    };
}
