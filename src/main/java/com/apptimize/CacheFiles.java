/*
 * Reads the crash guard's flag files under the app's files directory. Each read runs synchronously
 * through the library's environment.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

// The crash guard's flag files, in a directory of their own (made by whoever writes the first): a record is read and removed; a marker is read,
// removed and written again empty, so that its time tells when this run began.
class CacheFiles {
    static final String TAG = CacheFiles.class.getSimpleName();

    static File getDirectory(Context context) {
        // A directory named after this class, inside the app's private files directory.
        return new File(context.getFilesDir(), TAG);
    }

    static File getFile(Context context, String name) {
        return new File(getDirectory(context), name);
    }

    static CachedResult loadRecord(Context context, SdkContext sdkContext, String name) {
        return read(context, sdkContext, name, false);
    }

    static CachedResult loadMarker(Context context, SdkContext sdkContext, String name) {
        // With reset set to true, the marker is written again after it is read.
        return read(context, sdkContext, name, true);
    }

    // Runs the reader here, through the library's environment (which logs what it throws).
    private static CachedResult read(Context context, SdkContext sdkContext, String name, boolean reset) {
        AtomicReference<CachedResult> result = new AtomicReference<>();
        // Runnable::run runs the reader on this thread, so the result is set before get. If the
        // reader threw, get returns null.
        sdkContext.getEnvironment().execute(Runnable::run, new FileFlagReaderTask(context, name, result, reset));
        return result.get();
    }
}
