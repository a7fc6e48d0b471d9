/*
 * Chooses one process-wide rollout state for the user and exposes it through static queries.
 * initialize must run first: it resets the state to DEFAULT and calls loadState to place any
 * preset or stored override into pendingState. It then either adopts that override or derives a
 * state from the Toggleable flags and a hash of the anonymous user id. Until initialize runs, the
 * queries see UNSET.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;
import java.util.UUID;

public class RolloutManager {
    private static final String TAG = RolloutManager.class.getSimpleName();
    /**
     * initialize sets this to DEFAULT before making any other decision, so every early exit leaves
     * DEFAULT.
     */
    private static RolloutState currentState = RolloutState.UNSET;
    private static RolloutState pendingState = RolloutState.UNSET;
    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
    };

    public static void initialize(Context context, String anonymousUserId, Toggleable toggleable) {
        currentState = RolloutState.DEFAULT;
        loadState(context);
        UUID userUuid;

        try {
            userUuid = UUID.fromString(anonymousUserId);
        } catch (Exception e) {
            // An id that is not a valid UUID stops here with DEFAULT, even though loadState has
            // already updated pendingState.
            return;
        }

        // An active toggleable skips bucketing: the pending override wins, and otherwise the
        // enabled flag alone picks ACTIVE or DEFAULT.
        if (toggleable.isActive()) {
            if (pendingState != RolloutState.UNSET) {
                currentState = pendingState;
            } else if (toggleable.isEnabled()) {
                currentState = RolloutState.ACTIVE;
            } else {
                currentState = RolloutState.DEFAULT;
            }
        } else if (pendingState != RolloutState.UNSET) {
            currentState = pendingState;
        } else if (toggleable.isEnabled()) {
            // Two-stage bucketing: a user outside the ACTIVE fraction is EXCLUDED, and a user
            // inside it is promoted to ENABLED if the hash also falls below the ENABLED fraction.
            currentState = isInBucket(userUuid, RolloutState.ACTIVE) ? RolloutState.ACTIVE : RolloutState.EXCLUDED;
            if (currentState == RolloutState.ACTIVE && isInBucket(userUuid, RolloutState.ENABLED)) {
                currentState = RolloutState.ENABLED;
            }
        } else if (isInBucket(userUuid, RolloutState.RESTRICTED)) {
            currentState = RolloutState.RESTRICTED;
        } else if (isInBucket(userUuid, RolloutState.ENABLED)) {
            currentState = RolloutState.ENABLED;
        }

        Logger.verbose(TAG, STRINGS[5] + currentState.getValue());
    }

    public static int getStateValue() {
        return currentState.getValue();
    }

    public static boolean isActive() {
        // ENABLED counts as active too, so isActive is true whenever isEnabled is.
        return (currentState == RolloutState.ACTIVE || currentState == RolloutState.ENABLED);
    }

    public static boolean isRestricted() {
        return (currentState == RolloutState.RESTRICTED);
    }

    public static boolean isEnabled() {
        return currentState == RolloutState.ENABLED;
    }

    private static boolean isInBucket(UUID userUuid, RolloutState rolloutState) {
        // Allow the pending state to override the bucketing process
        if (pendingState == rolloutState) {
            return true;
        }

        // Map the low 28 bits of the id onto [0, 1]
        double maskedBits = (userUuid.getLeastSignificantBits() & 0xFFFFFFFL);
        // The divisor equals 0xFFFFFFF, so the hash lies in [0, 1]. For example, low bits
        // 0x8000000 give 134217728 / 268435455 ≈ 0.5000000019, which misses a fraction of 0.5
        // because the test below is strict.
        double userHash = maskedBits / 268435455.0;

        return (userHash < rolloutState.getFraction());
    }

    private static void loadState(Context context) {
        // A preset build flag returns before the file is read.
        if (BuildFlags.rolloutState != RolloutState.UNSET) {
            // A preset state takes precedence over the stored one
            pendingState = BuildFlags.rolloutState;
            Logger.verbose(TAG, STRINGS[1] + pendingState.getValue());
            return;
        } else {
            pendingState = RolloutState.UNSET;
        }

        // Starts from UNSET's value, so a missing or unparsable file maps back to UNSET in the
        // loop below.
        long parsedValue = pendingState.getValue();
        File stateFile = new File(STRINGS[3], STRINGS[0]);
        String fileValue = Checks.readFile(stateFile);

        if (fileValue != null) {
            try {
                parsedValue = Long.parseLong(fileValue);
            } catch (Exception e) {
                Logger.error(TAG, STRINGS[4] + fileValue, e);
            }
        }

        // A value that matches no state leaves pendingState as UNSET.
        for (RolloutState state : RolloutState.values()) {
            if (state.getValue() == parsedValue) {
                pendingState = state;
                break;
            }
        }

        if (fileValue != null) {
            Logger.verbose(TAG, STRINGS[2] + pendingState.getValue());
        }
    }

    /**
     * Uses the same position-keyed XOR as the other decode, with its own five keys; the result is
     * interned.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 65;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 60;
                    break;
                default:
                    key = 39;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
