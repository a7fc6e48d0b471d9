/*
 * The states in the order an app leaves the foreground.
 */
package com.apptimize;

// The app's place for the ForegroundTracker: an activity is started, the last one stopped a moment ago, or none is.
enum ForegroundState {
    OPEN, CLOSING, CLOSED
}
