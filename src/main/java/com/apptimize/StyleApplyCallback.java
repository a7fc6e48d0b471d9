package com.apptimize;

import android.app.Activity;

class StyleApplyCallback extends ActivityCallback2 {
    final ViewPopup popup;

    StyleApplyCallback(ViewPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onActivity(Activity activity) {
        int flag = ActivityViewTracker.flag;
        if (!VersionUtils.needsUpdate(popup.tracker.sequence.getVersion(), popup.styleVersion)) {
            return;
        }

        popup.tracker.sequence.setStyles(popup.styles);
        for (StyleRule2 style : popup.tracker.getAllStates()) {
            style.applyStyles(popup.tracker.sequence);
            if (flag != 0) {
                break;
            }
        }
    }
}
