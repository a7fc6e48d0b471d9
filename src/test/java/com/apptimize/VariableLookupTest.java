/*
 * Checks Apptimize.lookUpFlag and lookUpString before and after Starts.start, with the values put
 * into the started library through putAppValue; every test is stopped afterwards.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The facade's feature flag and string look-ups against the values of the library that Apptimize.start made.
@RunWith(RobolectricTestRunner.class)
public class VariableLookupTest {

    @After
    public void stop() throws Exception {
        Starts.stop();
    }

    @Test
    public void flagAnswersTheStoredValue() throws Exception {
        // Before the library runs, for a null or empty name (though "" holds a value), and for a name without a
        // value, the answer is the default.
        assertTrue(Apptimize.lookUpFlag("flag", true));
        Bootstrap bootstrap = Starts.start(null);
        Apptimize.putAppValue("flag", true);
        Apptimize.putAppValue("", true);
        assertTrue(Apptimize.lookUpFlag("flag", false));
        // Although "" holds true, the empty name gives the default false.
        assertFalse(Apptimize.lookUpFlag("", false));
        assertFalse(Apptimize.lookUpFlag(null, false));
        assertTrue(Apptimize.lookUpFlag("other", true));
        // While the crash guard is on, it takes the look-up's log line: the answer is the default.
        bootstrap.cacheStore.setReady(true);
        assertFalse(Apptimize.lookUpFlag("flag", false));
        // Turned off again so the string look-up below gets its answer.
        bootstrap.cacheStore.setReady(false);

        // The string look-up reads the value under VALUE_KEY (""), whatever was asked.
        Apptimize.putAppValue("", "text");
        // null is asked, yet the value stored under "" is returned.
        assertEquals("text", Apptimize.lookUpString(null));
    }
}
