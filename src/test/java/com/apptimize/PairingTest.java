/*
 * Follows pairing through two starts. A debug build with developer mode on enables sending and
 * hands a pairing observer nothing. A start with developer mode disabled hands the observer a
 * PairingHandler at once, with no code and a failing check. The private sendEnabled flag is read
 * by reflection through Starts.field. The last part calls PairingManager's static code functions
 * directly on the application context and expects each read to throw a ClassCastException that
 * names Boolean.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Device pairing, from the start. The code, its expiry and the pairing flags are all stored under the key "".
@RunWith(RobolectricTestRunner.class)
public class PairingTest {

    @After
    public void stop() throws Exception {
        Starts.stop();
    }

    @Test
    public void theSessionIsToldOnceTheVerificationAnswersAndAnObserverIsHandedTheCodeState() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // a debug build pairs at once: the start's await has no verification to wait for, and tells the session
        SessionManager session = Starts.start(null).session;
        Field sendEnabled = Starts.field(SessionManager.class, "sendEnabled");
        // Polled with Starts.await rather than read once, which gives the start up to five seconds
        // to tell the session.
        assertTrue(Starts.await(() -> sendEnabled.getBoolean(session)));
        // paired already: an observer is handed nothing
        List<PairingHandler> handed = new ArrayList<>();
        Apptimize.addPairingObserver(handed::add);
        assertTrue(handed.isEmpty());

        // with the developer mode off, the debug build is not paired: the observer is handed the code state, none
        // stored, and a check that finds nothing to verify and tells the session it may not send
        Starts.stop();
        ApptimizeOptions options = new ApptimizeOptions();
        options.setDeveloperModeDisabled(true);
        Bootstrap bootstrap = Starts.start(options);
        Apptimize.addPairingObserver(handed::add);
        // handed was still empty after the first observer, so the handler passed now is at index
        // 0.
        PairingHandler observed = handed.get(0);
        assertNull(observed.getPairingCode());
        assertFalse(observed.checkPairing());
        // Read from the new bootstrap's session with the same Field object, not from the first
        // start's session.
        assertFalse(sendEnabled.getBoolean(bootstrap.session));

        // the code is String.format("", ..) = ""; the flag written after it under "" is what is stored, so reading
        // the code back (and renewing it, and the observer's check, which reads it) fails on the flag
        assertEquals("", PairingManager.generatePairingCode(context));
        // Each read is wrapped as a Runnable, so one try block checks all three with the same
        // expectation; fail() catches a read that returns normally.
        for (Runnable read : new Runnable[] {() -> PairingManager.getPairingCode(context),
                () -> PairingManager.renewPairingCode(context), observed::checkPairing}) {
            try {
                read.run();
                fail();
            } catch (ClassCastException expected) {
                // A message that names Boolean shows that the value read back was the stored flag,
                // not a string.
                assertTrue(expected.getMessage().contains("Boolean"));
            }
        }
    }
}
