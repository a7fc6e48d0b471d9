/*
 * Decides whether device pairing is on and, if not yet, verifies a stored pairing code on a
 * background executor. The main constructor enables pairing at once when properties force it, when
 * the app is debuggable, or when either of two stored preference flags is set. Otherwise it
 * submits a PairingCodeVerificationTask. awaitPairing blocks on that task and, if codeVerified was
 * set, turns pairing on and stores the dismissed flag. generatePairingCode stores a random code
 * with an expiry one hour ahead, and getPairingCode returns a stored code only while its stored
 * expiry has not passed.
 */
package com.apptimize;

import android.content.Context;
import android.text.format.DateUtils;

import java.security.SecureRandom;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class PairingManager {
    public static final String TAG = PairingManager.class.getSimpleName();
    private static final String[] strings;
    final String appKey;
    final String appVersion;
    final HttpRequestClient httpClient;
    private final boolean devicePairingEnabled;

    /**
     * Set at construction, or by awaitPairing once the code has been verified.
     */
    final AtomicBoolean enabled;

    /**
     * awaitPairing reads this only after the verification task has finished.
     */
    final AtomicBoolean codeVerified;

    final String userId;

    final Context context;

    /**
     * Holds at most one verification future; awaitPairing clears it.
     */
    private final AtomicReference<Future<?>> pendingTask = new AtomicReference<>(null);
    final AtomicReference<String> pairingCode = new AtomicReference<>(null);
    private final AtomicReference<SendStateListener> pairingCallback = new AtomicReference<>(null);

    // Strings are stored XOR-encoded and decoded once when the class loads.
    static {
        String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int pos = 0;
            while (pos < chars.length) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 115;
                        break;
                    case 1:
                        key = 106;
                        break;
                    case 2:
                        key = 106;
                        break;
                    case 3:
                        key = 51;
                        break;
                    default:
                        key = 12;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            }
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }

    public PairingManager(Context context, SdkContext sdkContext, String appKey, String appVersion, String userId, HttpRequestClient httpRequestClient, ApptimizeOptions options, Properties properties) {
        boolean flowFlag = BuildFlags.flowFlag;
        this.codeVerified = new AtomicBoolean(false);
        this.enabled = new AtomicBoolean(false);
        this.httpClient = httpRequestClient;
        this.userId = userId;
        this.context = context;
        this.appVersion = appVersion;
        this.appKey = appKey;
        Boolean override = PropertiesReader.readDevicePairingEnabled(properties);
        // A property value, when present, wins over options: a false property disables pairing
        // even if the options enable it.
        this.devicePairingEnabled = override != null ? override.booleanValue() : options.isDevicePairingEnabled();
        // A debuggable app whose options disable developer mode skips both enabling and
        // verification.
        if (this.devicePairingEnabled && (!EnvironmentUtils.isDebuggable(context, sdkContext) || !options.isDeveloperModeDisabled())) {
            if (PropertiesReader.isPairingForced(properties) || EnvironmentUtils.isDebuggable(context, sdkContext) || PreferenceStore.getInstance().getBoolean(context, strings[0], false) || PreferenceStore.getInstance().getBoolean(context, strings[1], false)) {
                this.enabled.set(true);
            } else {
                startVerification();
                if (flowFlag) {
                    FlowToggle.debugFlag = !FlowToggle.debugFlag;
                }
            }
        }
    }

    /**
     * Takes both flags directly, with no property or preference checks and no verification task.
     */
    public PairingManager(Context context, SdkContext sdkContext, String appKey, String appVersion, String userId, HttpRequestClient httpRequestClient, boolean enabled, boolean devicePairingEnabled) {
        this.codeVerified = new AtomicBoolean(false);
        this.enabled = new AtomicBoolean(false);
        this.httpClient = httpRequestClient;
        this.userId = userId;
        this.context = context;
        this.appVersion = appVersion;
        this.appKey = appKey;
        this.enabled.set(enabled);
        this.devicePairingEnabled = devicePairingEnabled;
    }

    private void startVerification() {
        // Reloads the code from preferences each time; it is null once the stored expiry has
        // passed.
        this.pairingCode.set(getPairingCode(this.context));
        Future<?> future = this.pendingTask.get();
        // Submits only when pairing is off, a code and user id exist, and no earlier task is still
        // running, so repeated calls do not stack tasks.
        if (!this.enabled.get() && this.pairingCode.get() != null && this.userId != null && (future == null || future.isDone())) {
            this.pendingTask.set(ExecutorHolder.executor.submit(new PairingCodeVerificationTask(this)));
        }
    }

    public boolean isPairingAvailable() {
        return this.enabled.get() || this.pairingCode.get() != null;
    }

    public boolean awaitPairing() {
        Future<?> future = this.pendingTask.get();
        if (future != null) {
            try {
                // Blocks until the task finishes. An interruption restores the thread's interrupt
                // flag and a failed task is only logged; either way the future is then cleared and
                // codeVerified is checked.
                future.get();
            } catch (InterruptedException e) {
                SdkLogger.error(TAG, strings[4], e);
                Thread.currentThread().interrupt();
            } catch (ExecutionException e) {
                SdkLogger.error(TAG, strings[6], e);
            }
            // Cleared so a later call returns the enabled flag at once instead of waiting again.
            this.pendingTask.set(null);
            if (this.codeVerified.get()) {
                this.enabled.set(true);
                setPairingDismissed(this.context);
                // With BuildFlags.flowFlag off, this returns right after enabling; otherwise
                // control falls through to the log line.
                if (!BuildFlags.flowFlag) {
                    return this.enabled.get();
                }
            }
            SdkLogger.info(TAG, strings[5] + this.pairingCode.get());
        }
        return this.enabled.get();
    }

    public boolean isDevicePairingEnabled() {
        return this.devicePairingEnabled;
    }

    public static void setPairingDismissed(Context context) {
        PreferenceStore.getInstance().putBoolean(context, strings[13], true);
        SdkLogger.debug(TAG, strings[12]);
    }

    public void addPairingObserver(PairingResultCallback resultCallback) {
        if (resultCallback == null) {
            return;
        }
        // Observers are attached only while the pairing feature is on and pairing is not yet
        // enabled; a null callback is ignored.
        if (!this.devicePairingEnabled || this.enabled.get()) {
            return;
        }
        new PairingNotifier(this.context).attach(resultCallback);
        // The callback receives its handler at once, on the calling thread.
        resultCallback.onResult(new PairingHandler(this));
    }

    public void setPairingCallback(SendStateListener sendStateListener) {
        this.pairingCallback.set(sendStateListener);
    }

    final void notifyPairingState() {
        if (this.pairingCallback.get() != null) {
            // Sending is reported as allowed only when pairing is enabled and the feature is on;
            // with no callback set nothing happens.
            this.pairingCallback.get().setSendEnabled(this.enabled.get() && this.devicePairingEnabled);
        }
    }

    final void restartVerification() {
        startVerification();
    }

    public static String generatePairingCode(Context context) {
        // Expiry is one hour from now.
        Date date = new Date(new Date().getTime() + DateUtils.HOUR_IN_MILLIS);
        SecureRandom secureRandom = new SecureRandom();
        // Two values, each in 0 to 65534 because nextInt excludes 65535, are formatted into the
        // code.
        String code = String.format(strings[11], Integer.valueOf(secureRandom.nextInt(65535)), Integer.valueOf(secureRandom.nextInt(65535)));
        PreferenceStore.getInstance().putString(context, strings[9], code);
        PreferenceStore.getInstance().putDate(context, strings[10], date);
        PreferenceStore.getInstance().putBoolean(context, strings[8], false);
        return code;
    }

    public static String getPairingCode(Context context) {
        String code = PreferenceStore.getInstance().getString(context, strings[3], null);
        Date expiration = PreferenceStore.getInstance().getDate(context, strings[2], null);
        // Only an expiry strictly before now discards the code: with expiry at 1000 ms and now at
        // 1000 ms the code is returned, while at 1001 ms the result is null.
        return (code == null || expiration == null || expiration.before(new Date())) ? null : code;
    }

    public static String renewPairingCode(Context context) {
        String code = getPairingCode(context);
        if (code == null) {
            return null;
        }
        // Only an unexpired code is extended, and its new expiry is one hour from now, not one
        // hour after the old expiry.
        PreferenceStore.getInstance().putDate(context, strings[7], new Date(new Date().getTime() + DateUtils.HOUR_IN_MILLIS));
        return code;
    }
}
