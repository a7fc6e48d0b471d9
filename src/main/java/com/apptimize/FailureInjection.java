/*
 * Holds one static counter for the whole process, with no locking around it.
 */
package com.apptimize;

// A test's way to make a package look-up fail: when the countdown reaches zero, the look-up throws.
class FailureInjection {
    static int packageInfoCountdown;
}
