/*
 * On an activity event, applies the popup's styles to the tracker's paths, but only when
 * VersionUtils.needsUpdate reports true for the paths' top score and the popup's style version.
 * Otherwise it returns without change. After updating, it walks the bindings from getAllStates and
 * refreshes them against the updated paths.
 */
package com.apptimize;

import android.app.Activity;

class StyleApplyCallback extends NamedActivityListener {
    final ViewPopup popup;

    StyleApplyCallback(ViewPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onActivity(Activity activity) {
        int flag = ActivityViewTracker.flowGuard;
        if (!VersionUtils.needsUpdate(popup.tracker.paths.getTopScore(), popup.styleVersion)) {
            return;
        }

        // The paths are updated before the loop, so every refresh reads the new styles.
        popup.tracker.paths.update(popup.styles);
        for (ViewBinding style : popup.tracker.getAllStates()) {
            style.refresh(popup.tracker.paths);
            if (flag != 0) {
                break;
            }
        }
    }
}
