/*
 * Ignores successful loads. For a failure, it logs a warning under the data-sync manager's tag and
 * reports the failure as INTERNAL.
 */
package com.apptimize;

import org.json.JSONObject;

// Logs and reports a snapshot that its data-sync manager's source could not load.
class ErrorListener implements TaskScheduler.Listener {
    private final SdkContext sdkContext;

    ErrorListener(DataSyncManager owner, SdkContext sdkContext) {
        this.sdkContext = sdkContext;
    }

    @Override
    public void onEvent(JSONObject loaded, Exception failure) {
        if (failure == null) {
            return;
        }
        // String.valueOf turns a null message into the text "null" instead of passing null to the
        // logger.
        Logger.warn(DataSyncManager.TAG, String.valueOf(failure.getMessage()), failure);
        sdkContext.getErrorReporter().report(ErrorType.INTERNAL, failure);
    }
}
