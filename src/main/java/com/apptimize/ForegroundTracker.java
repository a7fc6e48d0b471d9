/*
 * Tracks whether any Activity is started and tells listeners when the app enters the foreground or
 * background. State goes CLOSED to OPEN when the first activity starts. It goes OPEN to CLOSING
 * when the last one stops, which also schedules the background timer. completeClose then moves
 * CLOSING to CLOSED. With the debug counter at zero, a start during CLOSING returns to OPEN
 * without a foreground notification. State and the activity set are guarded by this object's
 * monitor, while listener callbacks run outside it.
 */
package com.apptimize;

import android.app.Activity;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ForegroundTracker implements ForegroundObserver {
    private static final String TAG = ForegroundTracker.class.getSimpleName();
    private static final String[] strings;
    private DelayedExecutor backgroundTimer;
    /**
     * Copy-on-write lets the notify loops iterate without the lock while addListener adds
     * concurrently.
     */
    private List<GuardedActivityCallback> listeners = new CopyOnWriteArrayList();
    private final CacheStore cacheStore;
    private ForegroundState state;
    /**
     * Weak keys let an activity that is garbage-collected without a stop drop out of the set.
     */
    private Set<Activity> activities = Collections.newSetFromMap(new WeakHashMap());

    // Strings are stored XOR-encoded and decoded once when the class loads.
    static {
        String[] encoded = { "", "" };
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int pos = 0;
            while (pos < chars.length) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 4;
                        break;
                    case 1:
                        key = 38;
                        break;
                    case 2:
                        key = 98;
                        break;
                    case 3:
                        key = 42;
                        break;
                    default:
                        key = 87;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            }
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }

    public ForegroundTracker(LifecycleRegistry lifecycleSource, SdkContext sdkContext, CacheStore cacheStore) {
        int flowCounter = DebugCounters.counter;
        this.backgroundTimer = sdkContext.getTimerFactory().create(new BackgroundTimerTask(this));
        // Starts CLOSED, so isInBackground is true until the first activity starts.
        this.state = ForegroundState.CLOSED;
        this.cacheStore = cacheStore;
        if (lifecycleSource != null) {
            // With no lifecycle source, only direct calls to activityStarted and activityStopped
            // change the state.
            lifecycleSource.addCallback(new ActivityCallback(this));
        }
        if (FlowToggle.debugFlag) {
            flowCounter++;
            DebugCounters.counter = flowCounter;
        }
    }

    @Override
    public void addListener(ForegroundListener foregroundListener) {
        this.listeners.add(new GuardedActivityCallback(this.cacheStore, foregroundListener));
    }

    @Override
    public synchronized boolean isInBackground() {
        return this.state == ForegroundState.CLOSED;
    }

    final void completeClose() {
        boolean notify;
        int flowCounter = DebugCounters.counter;
        synchronized (this) {
            // Only a CLOSING tracker closes; if an activity started in the meantime the state is
            // OPEN and this call has no effect.
            if (this.state == ForegroundState.CLOSING) {
                notify = true;
                this.state = ForegroundState.CLOSED;
                // With a nonzero counter the state still becomes CLOSED but no listener is told.
                if (flowCounter != 0) {
                    notify = false;
                }
            } else {
                notify = false;
            }
        }
        if (notify) {
            // Listeners run without holding this monitor; a nonzero counter stops the loop after
            // the first listener.
            for (ForegroundListener listener : this.listeners) {
                listener.onBackground();
                if (flowCounter != 0) {
                    break;
                }
            }
        }
    }

    private synchronized void startClosing() {
        // Repeated close requests are logged and ignored, so the timer is not scheduled twice.
        if (this.state == ForegroundState.CLOSING || this.state == ForegroundState.CLOSED) {
            SdkLogger.warn(TAG, strings[0]);
        } else {
            this.state = ForegroundState.CLOSING;
            this.backgroundTimer.schedule(600L);
        }
    }

    private void onFirstActivityStarted(Activity activity) {
        boolean notify = false;
        int flowCounter = DebugCounters.counter;
        synchronized (this) {
            switch (this.state) {
                // With a nonzero counter, OPEN and CLOSING fall through to the CLOSED branch, so
                // they also end OPEN and notify listeners.
                case OPEN:
                    SdkLogger.warn(TAG, strings[1]);
                    if (flowCounter == 0) {
                        break;
                    }
                    // fall through
                case CLOSING:
                    // Only the state is reset; the scheduled timer is not cancelled, and
                    // completeClose later finds OPEN and does nothing.
                    this.state = ForegroundState.OPEN;
                    if (flowCounter == 0) {
                        break;
                    }
                    // fall through
                case CLOSED:
                    this.state = ForegroundState.OPEN;
                    notify = true;
                    break;
                default:
                    break;
            }
        }
        if (notify) {
            for (ForegroundListener listener : this.listeners) {
                listener.onForeground(activity);
                if (flowCounter != 0) {
                    break;
                }
            }
        }
    }

    final void activityStarted(Activity activity) {
        boolean isEmpty;
        synchronized (this) {
            // Emptiness is checked before adding, so only the change from zero to one activity
            // calls onFirstActivityStarted. A repeated start of the only activity sees a non-empty
            // set and does nothing.
            isEmpty = this.activities.isEmpty();
            this.activities.add(activity);
        }
        if (isEmpty) {
            onFirstActivityStarted(activity);
        }
    }

    final void activityStopped(Activity activity) {
        boolean isEmpty;
        synchronized (this) {
            // Stops for activities that were never recorded, or have already been collected, are
            // ignored.
            if (this.activities.contains(activity)) {
                this.activities.remove(activity);
                isEmpty = this.activities.isEmpty();
            } else {
                return;
            }
        }
        if (isEmpty) {
            // Runs outside this block, but startClosing takes the monitor itself.
            startClosing();
        }
    }
}
