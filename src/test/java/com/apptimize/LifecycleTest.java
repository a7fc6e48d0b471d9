/*
 * Records, in one list, both the registered ActivityCallbacks and the ForegroundListener notices,
 * so each assertion checks their relative order as well as their content. ActivityController steps
 * activities through create, start, resume, pause, save, stop and destroy. The main looper is
 * advanced by exact milliseconds to pin the background delay at 600 ms after the last stop. The
 * last part hands a plain object through bootstrap.fragments as a fragment and reads the view
 * tracker's state for it after idling the main looper.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

// The app's activity lifecycle, through the start's registry and its dispatcher, reaches the parts added to the
// registry and the start's ForegroundTracker, which reports the background only after its delay and the foreground on
// the next start. The fragments' lifecycle, as the start's ActivityLifecycleTracker hands it on, reaches the view tracker.
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

    /**
     * Shared by the recorder and the foreground listener so that order between them is visible; it
     * is cleared between phases so each assertion sees only that phase.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Each lifecycle method appends a lowercase name, and the foreground listener uses capitals,
     * so the two sources stay apart in one list.
     */
    private ActivityCallbacks recorder() {
        return new ActivityCallbacks() {
            public void onActivityCreated(Activity activity) { events.add("created"); }
            public void onActivityStarted(Activity activity) { events.add("started"); }
            public void onActivityResumed(Activity activity) { events.add("resumed"); }
            public void onActivityPaused(Activity activity) { events.add("paused"); }
            public void onActivityStopped(Activity activity) { events.add("stopped"); }
            public void onActivitySaveInstanceState(Activity activity) { events.add("saved"); }
            public void onActivityDestroyed(Activity activity) { events.add("destroyed"); }
        };
    }

    @After
    public void stop() throws Exception {
        Starts.stop();
    }

    @Test
    public void activitiesReachTheCallbacksAndTheForegroundTrackerAndFragmentsTheViewTracker() throws Exception {
        Bootstrap bootstrap = Starts.start(null);
        bootstrap.lifecycle.addCallback(recorder());
        ForegroundTracker tracker = bootstrap.foreground;
        tracker.addListener(new ForegroundListener() {
            public void onBackground() { events.add("BACKGROUND"); }
            public void onForeground(Activity activity) { events.add("FOREGROUND"); }
        });
        // Before any activity has started, the tracker reports background.
        assertTrue(tracker.isInBackground());

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).create().start().resume();
        first.pause().saveInstanceState(new Bundle()).stop();
        // FOREGROUND comes before the recorder's own "started", so the tracker is reached ahead of
        // the callback added to the registry.
        assertEquals(List.of("created", "FOREGROUND", "started", "resumed", "paused", "saved", "stopped"), events);
        events.clear();

        // back within the delay: no notice either way
        first.restart();
        // The stop's pending background notice is not just delayed: 1000 ms is well past the 600
        // ms delay shown below, and still no BACKGROUND is heard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(List.of("started"), events);
        assertFalse(tracker.isInBackground());
        events.clear();

        first.stop();
        // 599 ms after the stop, the tracker still reports foreground; one more millisecond (600
        // in all) flips it, which pins the delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(599));
        assertFalse(tracker.isInBackground());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        // The events list is the failure message, so a wrong order shows in the report.
        assertTrue(events.toString(), tracker.isInBackground());
        first.destroy();
        // A new activity's start brings FOREGROUND before its "started", as on the first launch;
        // the destroy in between brings no notice.
        Robolectric.buildActivity(Activity.class).create().start();
        assertEquals(List.of("stopped", "BACKGROUND", "destroyed", "created", "FOREGROUND", "started"), events);
        assertFalse(tracker.isInBackground());

        // a fragment attached to an activity, then showing its view: the view tracker records and tracks it
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Object fragment = new Object();
        // The fragment is a plain Object, so dispatch accepts any object as a fragment, and the
        // view tracker keys its state by that instance.
        bootstrap.fragments.dispatchActivityEvent(fragment, activity);
        bootstrap.fragments.dispatchViewEvent(fragment, new FrameLayout(activity));
        // Runs whatever the two dispatches queued on the main looper before the view tracker is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        // visibilityCache maps the fragment to true once its view is shown, and objectStates holds
        // a binding for the same instance.
        assertEquals(true, bootstrap.viewTracker.visibilityCache.get(fragment));
        assertNotNull(bootstrap.viewTracker.objectStates.getBinding(fragment));
    }
}
