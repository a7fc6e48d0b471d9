package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

// The library's facade as far as its listener, look-up and log parts reach it: the app's listener interfaces, the
// reasons for an unenrolment, the log interceptor and the running library's value store (set at start).
public class Apptimize {
    static final String TAG = Apptimize.class.getSimpleName();

    // Sees each log line first; a true answer keeps the line from being acted on.
    static volatile LogInterceptor logInterceptor;

    // The running library's values; null until the library has started.
    static volatile VariableValues sdk;

    public interface LogInterceptor {
        boolean intercept(ApptimizeOptions.LogLevel level, String tag, String message);
    }

    public enum UnenrollmentReason {
        EXPERIMENT_WINNER_SELECTED, EXPERIMENT_STOPPED, VARIANT_CHANGED, OTHER
    }

    public interface OnTestEnrollmentChangedListener {
        void onEnrolledInTest(ApptimizeTestInfo testInfo);

        void onUnenrolledInTest(ApptimizeTestInfo testInfo, UnenrollmentReason reason);
    }

    public interface OnExperimentRunListener {
        void onExperimentRun(String experimentName, boolean firstRun);
    }

    public interface OnTestRunListener {
        void onTestRun(ApptimizeTestInfo testInfo, boolean firstRun);
    }

    public interface OnExperimentsProcessedListener {
        void onExperimentsProcessed();
    }

    public interface MetadataStateChangedListener {
        void onApptimizeForegrounded(boolean willRefreshMetadata);
    }

    // The app's values not yet handed to the running library, and those kept until it runs.
    static final Map<String, Object> pendingValues = new HashMap<>();
    static final Map<String, Object> deferredValues = Collections.synchronizedMap(new HashMap<String, Object>());

    // A value's current state: the running library's value of that name, else the one kept for it.
    static Object currentValue(String key) {
        VariableValues values = sdk;
        return values != null ? values.getValues(Events.DEFAULT).get(key) : deferredValues.get(key);
    }

    // Set once the library is disabled: the running library's values are dropped, so look-ups answer defaults.
    static volatile boolean disabled;

    static void disable() {
        disabled = true;
        sdk = null;
    }

    // A flag the build left in the crash guard's loops and branches; it stays false.
    static boolean controlFlag;

    // The library doesn't run on this device; the reason is logged.
    static void notifyUnsupported(String reason) {
        Logger.warn(TAG, reason);
    }

    // The crash guard came on: from now on it takes the library's log lines (see CacheStore.intercept).
    static void onLoggingEnabled() {
        Logger.info(TAG, "Crash guard on; the library stands down on this device");
    }

    // Sets the facade up again after the crash guard came on during a guarded call: the running library's values
    // are dropped, so look-ups answer their defaults. (Issue 9's start writes the rest of the facade.)
    static void init() {
        sdk = null;
    }
}
