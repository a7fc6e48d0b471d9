/*
 * Every path to a load (start, trigger, flush and the delayed runnable posted on the main looper)
 * ends in load(), which does nothing unless start() has run and stop() has not. start, trigger and
 * flush load on the caller's thread, while schedule defers the load to the main thread. stop
 * clears the flag and withdraws only a pending delayed load. Listeners are kept per event number
 * under the object's lock, and load copies the EVENT list under that lock before calling the
 * listeners outside it.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

// Loads a shared part's stored snapshot from its source while started: once at the start, at once when triggered,
// after a delay when scheduled. Each load goes to the listeners of its event: the JSON read, or the failure.
class TaskScheduler {
    /**
     * The only event number load() notifies; listeners added under any other number are kept but
     * never called by this class.
     */
    static final int EVENT = 0;

    interface Listener {
        /**
         * Gets the loaded JSON with a null failure, or a null JSON with the RuntimeException the
         * source threw; both are null when the source returns null.
         */
        void onEvent(JSONObject loaded, Exception failure);
    }

    private final ConfigSource source;
    private final Map<Integer, List<Listener>> listeners = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable scheduled = new Runnable() {
        @Override
        public void run() {
            load();
        }
    };
    /**
     * Volatile so that a stop() on one thread is seen by a load() on another, such as the main
     * thread's delayed run.
     */
    private volatile boolean started;

    TaskScheduler(DataSyncManager owner, ConfigSource source, SdkContext context) {
        this.source = source;
    }

    synchronized void addListener(int event, Listener listener) {
        List<Listener> eventListeners = listeners.get(event);
        if (eventListeners == null) {
            eventListeners = new ArrayList<>();
            listeners.put(event, eventListeners);
        }
        eventListeners.add(listener);
    }

    void start() {
        started = true;
        load();
    }

    void stop() {
        started = false;
        handler.removeCallbacks(scheduled);
    }

    void schedule(long delayMillis) {
        // Removing first keeps at most one delayed load pending: scheduling again replaces the
        // earlier delay instead of adding a second load.
        handler.removeCallbacks(scheduled);
        handler.postDelayed(scheduled, delayMillis);
    }

    void trigger(String reason) {
        Logger.debug(DataSyncManager.TAG, reason);
        load();
    }

    private void load() {
        // A delayed run that fires after stop(), or a trigger before start(), returns here without
        // touching the source.
        if (!started) {
            return;
        }
        JSONObject loaded = null;
        Exception failure = null;
        try {
            loaded = source.load();
        } catch (RuntimeException e) {
            failure = e;
        }
        List<Listener> eventListeners;
        synchronized (this) {
            // The copy lets listeners be added during notification without a
            // ConcurrentModificationException, and a listener added now sees only later loads.
            eventListeners = new ArrayList<>(listeners.containsKey(EVENT) ? listeners.get(EVENT) : new ArrayList<Listener>());
        }
        for (Listener listener : eventListeners) {
            listener.onEvent(loaded, failure);
        }
    }

    // Loads now (while started).
    void flush() {
        load();
    }
}
