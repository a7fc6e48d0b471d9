/*
 * Draws one random number per instance, from 0 up to Integer.MAX_VALUE - 1, and keeps it
 * unchanged.
 */
package com.apptimize;

import java.util.Random;

// This run of the library: a number that tells its log lines from those of other runs.
class SessionInfo {
    private final int sessionId = new Random().nextInt(Integer.MAX_VALUE);

    int getSessionId() {
        return sessionId;
    }
}
