/*
 * Allows one config fetch at a time through the updating flag, which is guarded by this object's
 * lock. refreshState sets the flag and schedules the fetch task; finishUpdate clears it and logs
 * the outcome. The experiment flags live in an EnumMap that is written under the same lock.
 * Checking and clearing the cache go straight to the experiment hub's snapshot and reset.
 */
package com.apptimize;

import java.util.EnumMap;
import java.util.Map;

import org.json.JSONObject;

// Fetches the config and hands each response to the experiment hub (its state holder): refreshState starts a
// fetch unless one is under way, finishUpdate ends it; reload (a ConfigStopTask) resets the hub first. A response
// callback, when set, sees each response first and may ask for it to be dropped.
class ConfigManager {
    static final String TAG = ConfigManager.class.getSimpleName();

    interface ResponseCallback {
        void apply(JSONObject response);

        boolean shouldRetry();
    }

    volatile ResponseCallback callback;
    final SdkContext settings;
    final ExperimentManager stateHolder;
    final NamedRunnable fetch;
    private final Map<ExperimentFlags, Boolean> flags = new EnumMap<>(ExperimentFlags.class);
    /**
     * Guarded by this object. It is true from refreshState until finishUpdate, so a refresh asked
     * for in between is ignored.
     */
    boolean updating;

    // The fetch task requests the config and hands the response to a ResponseHandlingTask.
    ConfigManager(SdkContext settings, ExperimentManager stateHolder, NamedRunnable fetch) {
        this.settings = settings;
        this.stateHolder = stateHolder;
        this.fetch = fetch;
    }

    synchronized void applyFlags(ExperimentFlags first, boolean firstValue, ExperimentFlags second,
                                 boolean secondValue, ExperimentFlags third, boolean thirdValue) {
        flags.put(first, firstValue);
        flags.put(second, secondValue);
        flags.put(third, thirdValue);
    }

    synchronized void updateFlags(ExperimentFlags first, boolean firstValue, ExperimentFlags second,
                                  boolean secondValue) {
        flags.put(first, firstValue);
        flags.put(second, secondValue);
    }

    // Whether a config is kept from an earlier fetch.
    boolean hasCachedConfig() {
        return stateHolder.getSnapshot() != null;
    }

    void clearCache() {
        stateHolder.reset();
    }

    void refreshState() {
        synchronized (this) {
            if (updating) {
                return;
            }
            updating = true;
        }
        // The fetch is scheduled after the lock is released, so the lock is not held while the
        // fetch is handed off.
        GuardedTaskRunner.schedule(TAG, fetch);
    }

    void reload() {
        new ConfigStopTask(this).run();
    }

    // The update under way has ended, its response applied, dropped or unreadable; none under way, nothing.
    synchronized void finishUpdate(boolean applied) {
        // A call made while no update is under way changes nothing and logs nothing.
        if (updating) {
            updating = false;
            Logger.debug(TAG, applied ? "update applied" : "update dropped");
        }
    }
}
