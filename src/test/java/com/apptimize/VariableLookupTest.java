package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Job 6: feature flag and string look-ups against the running library's values.
@RunWith(RobolectricTestRunner.class)
public class VariableLookupTest {

    @After
    public void stop() {
        Apptimize.sdk = null;
        Apptimize.logInterceptor = null;
    }

    private static boolean lookUp(String name, boolean before) {
        AtomicBoolean result = new AtomicBoolean(before);
        new BooleanVariableTask(new BooleanLookup(name, Events.DEFAULT), result).run();
        return result.get();
    }

    @Test
    public void flagAnswersTheStoredValue() {
        // Before the library runs, for a null or empty name (though "" holds a value), and for a name without a
        // value, the answer stays as it was.
        assertTrue(lookUp("flag", true));
        Apptimize.sdk = new VariableValues();
        Apptimize.sdk.putValues(Collections.<String, Object>singletonMap("flag", true));
        Apptimize.sdk.putValues(Collections.<String, Object>singletonMap("", true));
        assertTrue(lookUp("flag", false));
        assertFalse(lookUp("", false));
        assertFalse(lookUp(null, false));
        assertTrue(lookUp("other", true));
        // An interceptor that takes the look-up's log line stops it.
        Apptimize.logInterceptor = (level, tag, message) -> level == ApptimizeOptions.LogLevel.VERBOSE;
        assertFalse(lookUp("flag", false));
        Apptimize.logInterceptor = null;

        // The string look-up reads the value under VALUE_KEY (""), whatever was asked.
        Apptimize.sdk.putValues(Collections.<String, Object>singletonMap("", "text"));
        AtomicReference<String> text = new AtomicReference<>();
        new StringVariableTask(new StringLookup(), text).run();
        assertEquals("text", text.get());
    }
}
