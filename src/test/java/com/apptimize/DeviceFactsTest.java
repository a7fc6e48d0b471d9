/*
 * Checks facts about the device and the app read from the Robolectric application, after the
 * package info is edited to carry version name "2.1" and code 7. The second test clears the cached
 * debuggable answer by reflection, because isDebuggable keeps its first result and later flag
 * changes are otherwise ignored.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.lang.reflect.Field;
import java.security.cert.CertificateException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

// Device and app facts on the Robolectric application. The process look-up asks for the service named "",
// the certificate check for the factory named "", and the stored version shares the key "" with the stored app id.
@RunWith(RobolectricTestRunner.class)
public class DeviceFactsTest {

    /**
     * Carries the annotation that isExplicitlyEnabled looks for; the plain Activity used below
     * lacks it.
     */
    @ApptimizeExplicitlyEnabled
    public static class MarkedActivity extends Activity {
    }

    @Test
    public void deviceAndAppFacts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The package info is changed in place, so the version reads that follow see "2.1" and 7.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionName = "2.1";
        info.setLongVersionCode(7);

        assertTrue(EnvironmentUtils.getDeviceDescription().endsWith(" " + Build.MODEL));
        assertTrue(Character.isUpperCase(EnvironmentUtils.getDeviceDescription().charAt(0)));
        assertEquals("35", EnvironmentUtils.getSdkVersion());
        assertTrue(EnvironmentUtils.isMainThread());
        // five values under one key: the app version is what remains
        JSONObject device = EnvironmentUtils.buildDeviceInfo(app, true);
        assertEquals(1, device.length());
        assertEquals("2.1", device.get(""));
        // getProcessName throws, while isMainProcess answers false instead of throwing.
        assertThrows(NullPointerException.class, () -> EnvironmentUtils.getProcessName(app));
        assertFalse(EnvironmentUtils.isMainProcess(app));

        // Nothing is stored yet on this install, so both the first-run and the version-change
        // checks are true.
        assertTrue(EnvironmentUtils.isFirstRun(app, null));
        assertTrue(EnvironmentUtils.isVersionChanged(app, null));
        // The stored id joins version name and code with a space: "2.1" and 7 give "2.1 7".
        assertEquals("2.1 7", EnvironmentUtils.getStoredAppId(app));

        Activity marked = Robolectric.buildActivity(MarkedActivity.class).get();
        assertTrue(EnvironmentUtils.isExplicitlyEnabled(marked));
        assertFalse(EnvironmentUtils.isExplicitlyEnabled(Robolectric.buildActivity(Activity.class).get()));
        // findActivity gives an activity back as itself and gives null for the application.
        assertSame(marked, EnvironmentUtils.findActivity(marked));
        assertNull(EnvironmentUtils.findActivity(app));
    }

    @Test
    public void debuggableBuilds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // debuggable is a static cache; setting it to null makes the next isDebuggable call
        // compute afresh.
        Field cached = EnvironmentUtils.class.getDeclaredField("debuggable");
        cached.setAccessible(true);
        cached.set(null, null);
        // With FLAG_DEBUGGABLE cleared the app looks like a release build, and the check moves on
        // to the signature.
        app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        // a release build: the signature check stops at the certificate factory named ""
        assertFalse(EnvironmentUtils.isDebuggable(app, new SdkContext()));
        // The CertificateException is logged under EnvironmentUtils.TAG, not thrown to the caller.
        assertTrue(ShadowLog.getLogsForTag(EnvironmentUtils.TAG).get(0).throwable instanceof CertificateException);
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertFalse(EnvironmentUtils.isDebuggable(app, new SdkContext()));   // the answer is kept

        cached.set(null, null);
        // Cache cleared again while the flag is set, so the fresh answer is true.
        assertTrue(EnvironmentUtils.isDebuggable(app, new SdkContext()));
    }
}
