/*
 * Runnable that reads and removes a named file under the app's cache files. When the file exists,
 * it stores the contents together with the file's modification time in the shared atomic
 * reference, deletes the file and logs its path. With reset set, it then creates a new empty file
 * at the same path. StrictMode disk writes are allowed for the whole task, and the previous thread
 * policy is restored in a finally block.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

final class FileFlagReaderTask extends NamedRunnable {
    FileFlagReaderTask(final Context ctx, final String filename, final AtomicReference fileFlagInfo, final boolean reset) {
        this.ctx = ctx;
        this.filename = filename;
        this.fileFlagInfo = fileFlagInfo;
        this.reset = reset;
    }
    final Context ctx;
    final String filename;
    /**
     * Raw reference shared with the caller, who reads the CachedResult stored here. It is left
     * untouched when the file does not exist.
     */
    final AtomicReference fileFlagInfo;
    final boolean reset;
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
                // Both stored strings use the same five-key cycle. The key depends on the
                // character index modulo 5, not on which string is being processed.
                switch (i % 5) {
                    case 0:
                        key = 49;
                        break;
                    case 1:
                        key = 120;
                        break;
                    case 2:
                        key = 115;
                        break;
                    case 3:
                        key = 105;
                        break;
                    default:
                        key = 45;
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
        // Disk access would otherwise be reported under a strict thread policy. The returned
        // policy is put back in the finally block, even when an exception escapes.
        final StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            final File file = CacheFiles.getFile(this.ctx, this.filename);
            if (file.exists()) {
                final String contents = Checks.readFile(file);
                // lastModified is read before delete because the timestamp cannot be read once the
                // file is gone.
                this.fileFlagInfo.set(new CachedResult(EnvironmentUtils.toDate(file.lastModified()), contents));
                file.delete();
                Logger.debug(CacheFiles.TAG, FileFlagReaderTask.messages[1] + file.getAbsolutePath());
            }
            // Runs whether or not a file was found, so with reset the path ends up holding a new
            // empty file unless creation fails.
            if (this.reset) {
                try {
                    // Any exception from createNewFile or the log call is discarded, and the task
                    // finishes without a new file.
                    file.createNewFile();
                    Logger.debug(CacheFiles.TAG, FileFlagReaderTask.messages[0] + file.getAbsolutePath());
                }
                catch (Exception ex) {}
            }
        }
        finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }
}
