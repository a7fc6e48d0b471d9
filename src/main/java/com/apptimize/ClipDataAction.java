/*
 * A Runnable that gets the clipboard service through the task's context and sets the task's clip
 * as the primary clip, replacing the current one.
 */
package com.apptimize;

import android.content.ClipboardManager;
import android.content.Context;

// Puts a task's clip on the clipboard.
class ClipDataAction implements Runnable {
    final ClipDataTask task;

    ClipDataAction(ClipDataTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        ClipboardManager clipboard = (ClipboardManager) task.context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(task.clipData);
    }
}
