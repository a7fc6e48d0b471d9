/*
 * Holds two tests. The first calls RolloutManager.initialize directly with a user id and a
 * Toggleable and reads getStateValue: the id's bucket together with the enabled and active answers
 * selects one of five states. The second starts the SDK and checks that the native engine is
 * reported absent. It then fires a setText hook through NativeEngine into a StringPropertyHandler
 * that records into the start's variable values. Finally it restarts with a replaced in-memory
 * device id, to show that the start restores the kept id and with it the same rollout state.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The rollout state of a device from its user id, which the start keeps for the install, and the native hook
// engine's start, which the stand-in answers as an absent engine does; a hooked call fired through the stand-in
// reaches the registered handler.
@RunWith(RobolectricTestRunner.class)
public class RolloutTest {

    /**
     * A Toggleable with fixed answers, so each case chooses enabled and active directly.
     */
    private static Toggleable toggle(boolean enabled, boolean active) {
        return new Toggleable() {
            public boolean isEnabled() { return enabled; }
            public boolean isActive() { return active; }
        };
    }

    /**
     * Each call initializes RolloutManager again, so one case's state does not carry into the
     * next.
     */
    private static int stateOf(String userId, Toggleable toggle) {
        RolloutManager.initialize(RuntimeEnvironment.getApplication(), userId, toggle);
        return RolloutManager.getStateValue();
    }

    @Test
    public void rolloutStateForTwoUsersAndABadId() {
        String low = "00000000-0000-0000-0000-000000000001";   // bucket near 0
        String high = "00000000-0000-0000-0000-00000fffffff";  // bucket 1
        // Enabled and not active, the low id gives ENABLED and the high id gives EXCLUDED, so the
        // bucket decides between them.
        assertEquals(RolloutState.ENABLED.getValue(), stateOf(low, toggle(true, false)));
        assertTrue(RolloutManager.isEnabled());
        assertEquals(RolloutState.EXCLUDED.getValue(), stateOf(high, toggle(true, false)));
        assertFalse(RolloutManager.isActive());
        // Not enabled, the low id gives RESTRICTED and the high id gives DEFAULT.
        assertEquals(RolloutState.RESTRICTED.getValue(), stateOf(low, toggle(false, false)));
        assertEquals(RolloutState.DEFAULT.getValue(), stateOf(high, toggle(false, false)));
        // With active true, the high id gives ACTIVE rather than EXCLUDED, so active takes
        // precedence over the bucket.
        assertEquals(RolloutState.ACTIVE.getValue(), stateOf(high, toggle(true, true)));
        // An id that does not parse as a UUID gives DEFAULT even when the toggle is both enabled
        // and active.
        assertEquals(RolloutState.DEFAULT.getValue(), stateOf("not-a-uuid", toggle(true, true)));
    }

    @After
    public void stop() throws Exception {
        Starts.stop();
    }

    @Test
    public void theStartKeepsTheDeviceIdAndStartsTheEngineAsAnAbsentOne() throws Exception {
        Bootstrap bootstrap = Starts.start(null);
        // Captured now to compare after the restart below.
        String deviceId = Checks.getDeviceId();
        int state = RolloutManager.getStateValue();
        assertNull(RemoteBridge.initResult);
        // The second line logged under RemoteBridge's tag carries the UnsatisfiedLinkError, and
        // initResult stays null.
        assertTrue(Starts.logs(RemoteBridge.TAG).get(1).contains("UnsatisfiedLinkError"));
        assertFalse(ApptimizeBootstrap.isLoadedAndEnabled());
        // no engine: the fragment hooks are not set up
        assertEquals(1, Starts.logs(ActivityLifecycleTracker.TAG).size());

        VariableValues values = bootstrap.values;
        Method setText = TextView.class.getMethod("setText", CharSequence.class);
        // Returns true because no listener was registered for setText in this start yet.
        assertTrue(ApptimizeBootstrap.addListenerIfAbsent(setText, new StringPropertyHandler(bootstrap)));
        NativeEngine.fire(setText, null, "");
        // An empty text is not recorded among the string property values.
        assertTrue(values.getValues(Events.STRING_PROPERTY).isEmpty());
        NativeEngine.fire(setText, null, "Buy");
        // A non-empty text is recorded, so the handler filters on emptiness and not on the hooked
        // call alone.
        assertEquals("Buy", values.getValues(Events.STRING_PROPERTY).get(""));

        // the next launch: a new process makes an id of its own, and the start reads this install's kept one back
        Starts.stop();
        // Overwriting the static deviceId with a fresh random UUID gives the process an id of its
        // own, which the start must replace.
        Starts.field(Checks.class, "deviceId").set(null, UUID.randomUUID().toString());
        Starts.start(null);
        assertEquals(deviceId, Checks.getDeviceId());
        // The same kept id gives the same rollout state as before.
        assertEquals(state, RolloutManager.getStateValue());
    }
}
