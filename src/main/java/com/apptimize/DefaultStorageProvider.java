/*
 * Creates one EventDatabaseHelper from the context, mode and executor on the first get, and
 * returns that same handle on every later call. get is synchronized, so concurrent first calls
 * create only one helper.
 */
package com.apptimize;

import android.content.Context;

import java.util.concurrent.ThreadPoolExecutor;

// Supplies one store's handle, opened the first time it is asked for.
class DefaultStorageProvider implements Supplier {
    private final Context context;
    private final StorageMode mode;
    private final ThreadPoolExecutor executor;
    private DatabaseHandle handle;

    DefaultStorageProvider(Context context, StorageMode mode, ThreadPoolExecutor executor) {
        this.context = context;
        this.mode = mode;
        this.executor = executor;
    }

    @Override
    public synchronized DatabaseHandle get() {
        if (handle == null) {
            handle = new EventDatabaseHelper(context, mode, executor);
        }
        return handle;
    }
}
