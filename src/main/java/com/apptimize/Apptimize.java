/*
 * Static entry point of the library. start() checks its arguments, builds a Bootstrap and, unless
 * the crash guard's CacheStore is ready, schedules a StartupTask through GuardedTaskRunner and
 * records the Bootstrap as running. The tracking, user-id, app-value and look-up calls each wrap
 * their work in a task scheduled the same way. The listener calls reach the running Bootstrap's
 * ExperimentManager directly. The static fields sdk, running, disabled and logInterceptor are the
 * state all of these share.
 */
package com.apptimize;

import android.app.Application;
import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

// The library's facade: the app's one start call, the calls that start the tasks only the app can start (tracking,
// the user id, app values, look-ups, the app's listeners), the app's listener interfaces, the reasons for an
// unenrolment, the log interceptor and the running library's value store (both set at start).
public class Apptimize {
    static final String TAG = Apptimize.class.getSimpleName();

    // Sees each log line first; a true answer keeps the line from being acted on.
    static volatile LogInterceptor logInterceptor;

    // The running library's values; null until the library has started.
    static volatile VariableValues sdk;

    /**
     * Returning true consumes the line. start installs the crash guard's CacheStore here when it
     * finds the guard on.
     */
    public interface LogInterceptor {
        boolean intercept(ApptimizeOptions.LogLevel level, String tag, String message);
    }

    public enum UnenrollmentReason {
        EXPERIMENT_WINNER_SELECTED, EXPERIMENT_STOPPED, VARIANT_CHANGED, OTHER
    }

    /**
     * Both methods receive an ApptimizeTestInfo carrying the test's id and name.
     */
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
    /**
     * A synchronized wrapper, so single get and put calls need no outer lock. pendingValues, by
     * contrast, is a plain HashMap that callers lock themselves.
     */
    static final Map<String, Object> deferredValues = Collections.synchronizedMap(new HashMap<String, Object>());

    // A value's current state: the running library's value of that name, else the one kept for it.
    static Object currentValue(String key) {
        // Read once into a local, so a disable() between the null check and the use can't turn it
        // null.
        VariableValues values = sdk;
        return values != null ? values.getValues(Events.DEFAULT).get(key) : deferredValues.get(key);
    }

    // Set once the library is disabled: the running library's values are dropped, so look-ups answer defaults.
    static volatile boolean disabled;

    static void disable() {
        disabled = true;
        // Dropping sdk is what makes currentValue and ApptimizeVar fall back. Both read
        // Apptimize.sdk and treat null as having no values.
        sdk = null;
    }

    // The started library's parts; null until start.
    static volatile Bootstrap running;

    // The library doesn't run on this device; the reason is logged.
    static void notifyUnsupported(String reason) {
        Logger.warn(TAG, reason);
    }

    // The crash guard came on: from now on it takes the library's log lines (see CacheStore.intercept).
    static void onLoggingEnabled() {
        Logger.info(TAG, "Crash guard on; the library stands down on this device");
    }

    // Sets the facade up again after the crash guard came on during a guarded call: the running library's values
    // are dropped, so look-ups answer their defaults, and the running parts stand down.
    static void init() {
        sdk = null;
        // Read once, so the null check and the call act on the same Bootstrap.
        Bootstrap bootstrap = running;
        if (bootstrap != null) {
            bootstrap.standDown();
        }
    }

    // Starts the library in the app, with the app's key and options (null: the defaults). Unless the crash guard is
    // on, StartupTask runs the start's steps here. A missing key or context, or a second start, is logged and left.
    public static synchronized void start(Context context, String appKey, ApptimizeOptions options) {
        // An empty key is refused along with a null one.
        if (context == null || appKey == null || appKey.isEmpty()) {
            Logger.error(TAG, "Not started: a context and the app's key are needed");
            return;
        }
        // The method is synchronized on the class, so two concurrent starts can't both pass this
        // check; the second is logged and returns.
        if (running != null) {
            Logger.warn(TAG, "Started already");
            return;
        }
        // The application context is cast to Application. A context whose application context
        // isn't one throws ClassCastException here.
        Bootstrap bootstrap = new Bootstrap((Application) context.getApplicationContext(), appKey,
                options != null ? options : new ApptimizeOptions());
        // When the crash guard is on, only the log interceptor is installed. running stays null,
        // so listener calls log "Not started" and a later start builds a fresh Bootstrap and
        // checks again.
        if (bootstrap.cacheStore.isReady()) {
            logInterceptor = bootstrap.cacheStore;
            Logger.warn(TAG, "Not started: the crash guard is on");
            return;
        }
        GuardedTaskRunner.schedule(TAG, new StartupTask(bootstrap));
        // Set only on this path, so running marks a start that went ahead.
        running = bootstrap;
    }

    // Tracking: an event with a value, a goal, a metric, and the user id. Calls made before the start wait for it.
    public static void trackEvent(String name, double value) {
        GuardedTaskRunner.schedule(TAG, new EventTrackingTask(name, value));
    }

    public static void trackGoal(String name) {
        GuardedTaskRunner.schedule(TAG, new GoalTrackingTask(name));
    }

    public static void trackMetric(String name) {
        GuardedTaskRunner.schedule(TAG, new MetricTrackingTask(name));
    }

    public static void setUserId(String userId) {
        GuardedTaskRunner.schedule(TAG, new UserIdTask(userId));
    }

    // An app value: it goes to the running library, or waits for it, unless it is unchanged.
    public static void putAppValue(String name, Object value) {
        // Every access to this plain HashMap must lock the map itself.
        synchronized (pendingValues) {
            // A later value for the same name replaces one that hasn't been flushed yet.
            pendingValues.put(name, value);
        }
        GuardedTaskRunner.schedule(TAG, new PendingDataFlushTask(null));
    }

    // A feature flag's value in the running library; the default when it has none (or before the start).
    public static boolean lookUpFlag(String name, boolean defaultValue) {
        AtomicBoolean result = new AtomicBoolean(defaultValue);
        GuardedTaskRunner.schedule(TAG, new BooleanVariableTask(new BooleanLookup(name, Events.DEFAULT), result));
        // The answer is whatever the holder has when schedule returns: the default unless the task
        // has set it by then.
        return result.get();
    }

    // The running library's string value (its value under "", which StringVariableTask reads): null when it has
    // none; the default before the start or while the crash guard is on.
    public static String lookUpString(String defaultValue) {
        AtomicReference<String> result = new AtomicReference<>(defaultValue);
        GuardedTaskRunner.schedule(TAG, new StringVariableTask(new StringLookup(), result));
        return result.get();
    }

    // The app's listeners, told by the experiment hub; registered after the start (before it, logged and left).
    public static void addEnrollmentListener(OnTestEnrollmentChangedListener listener) {
        ExperimentManager hub = hub();
        if (hub != null) {
            // The add methods keep every listener they are given, while the set methods replace
            // any earlier one.
            hub.enrollmentListeners.add(listener);
        }
    }

    public static void setExperimentRunListener(OnExperimentRunListener listener) {
        ExperimentManager hub = hub();
        if (hub != null) {
            hub.experimentRunListener = listener;
        }
    }

    public static void setTestRunListener(OnTestRunListener listener) {
        ExperimentManager hub = hub();
        if (hub != null) {
            hub.testRunListener = listener;
        }
    }

    public static void addProcessedListener(OnExperimentsProcessedListener listener) {
        ExperimentManager hub = hub();
        if (hub != null) {
            hub.processedListeners.add(listener);
        }
    }

    public static void addForegroundListener(MetadataStateChangedListener listener) {
        ExperimentManager hub = hub();
        if (hub != null) {
            hub.metadataListeners.add(listener);
        }
    }

    // The app's pairing observer, handed the pairing code and its check while the device isn't paired.
    public static void addPairingObserver(PairingResultCallback observer) {
        ExperimentManager hub = hub();
        if (hub != null) {
            // hub() serves only as the started check. The observer goes to the running Bootstrap's
            // pairing part, not to the hub.
            running.pairing.addPairingObserver(observer);
        }
    }

    /**
     * Reads running once. Returns null, with an error log, both before the start and when the
     * Bootstrap has no experiments part.
     */
    private static ExperimentManager hub() {
        Bootstrap bootstrap = running;
        if (bootstrap == null || bootstrap.experiments == null) {
            Logger.error(TAG, "Not started: listener not added");
            return null;
        }
        return bootstrap.experiments;
    }
}
