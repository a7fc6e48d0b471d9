package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Job 13: device pairing. The code, its expiry and the pairing flags are all stored under the key "".
@RunWith(RobolectricTestRunner.class)
public class PairingTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SdkContext sdk = new SdkContext();
    private final ApptimizeOptions options = new ApptimizeOptions();

    private PairingManager manager(Properties properties) {
        return new PairingManager(context, sdk, "key", "1.0", "user", null, options, properties);
    }

    @Test
    public void codeAndAvailability() throws Exception {
        // a release build (the library keeps that answer): nothing stored, no code, so no verification starts and
        // pairing is not available
        java.lang.reflect.Field debuggable = EnvironmentUtils.class.getDeclaredField("debuggable");
        debuggable.setAccessible(true);
        debuggable.set(null, false);
        Properties properties = new Properties();
        assertFalse(manager(properties).isPairingAvailable());

        // the code is String.format("", ..) = ""; the flag written after it under "" is what is stored, so
        // reading the code back (and renewing it, and a new manager, which reads it) fails on the flag
        assertEquals("", PairingManager.generatePairingCode(context));
        for (Runnable read : new Runnable[] {() -> PairingManager.getPairingCode(context),
                () -> PairingManager.renewPairingCode(context), () -> manager(properties)}) {
            try {
                read.run();
                fail();
            } catch (ClassCastException expected) {
                assertTrue(expected.getMessage().contains("Boolean"));
            }
        }

        // pairing dismissed: the flag under "" is true, so a manager is paired at once and lets the session send
        PairingManager.setPairingDismissed(context);
        PairingManager paired = manager(properties);
        assertTrue(paired.isPairingAvailable());
        List<Boolean> sendEnabled = new ArrayList<>();
        paired.setPairingCallback(sendEnabled::add);
        paired.notifyPairingState();
        assertEquals(List.of(true), sendEnabled);

        // the properties turn pairing off over the options
        properties.setProperty(PropertiesReader.DEVICE_PAIRING_KEY, "false");
        assertFalse(manager(properties).isDevicePairingEnabled());
    }
}
