/*
 * One callback that is handed an activity to act on.
 */
package com.apptimize;

import android.app.Activity;

// A task that runs on an activity (the visual editor's TaskExecutor runs it on the current one).
interface ActivityListener {
    void onActivity(Activity activity);
}
