/*
 * Parses each loaded JSON into a snapshot and sets it as the manager's latest, so readers of
 * latest get the newest parsed one.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// Takes a snapshot its data-sync manager's source loaded as that manager's latest.
class ChangeListener implements TaskScheduler.Listener {
    private final DataSyncManager owner;
    private final SdkContext config;

    ChangeListener(DataSyncManager owner, SdkContext config) {
        this.owner = owner;
        this.config = config;
    }

    @Override
    public void onEvent(JSONObject loaded, Exception failure) {
        // A failed load arrives as null and leaves the latest snapshot as it was.
        if (loaded == null) {
            return;
        }
        try {
            owner.latest.set(ExperimentSnapshot.fromJson(loaded, config));
        } catch (JSONException | ApptimizeException e) {
            Logger.warn(DataSyncManager.TAG, e.getMessage(), e);
            config.getErrorReporter().report(ErrorType.INTERNAL, e);
        }
    }
}
