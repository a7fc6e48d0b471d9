/*
 * Keeps one depth per thread in a ThreadStateLocal, so threads never see each other's depth.
 */
package com.apptimize;

// Counts per thread how deep it is in hooked calls, so that a call made while one is handled can be told apart.
class CallDepthCounter {
    private final ThreadStateLocal states = new ThreadStateLocal(this);

    // The depth after entering a call.
    int enter() {
        // Gives 1 for an outermost call and 2 for a call made inside it. Each enter needs a
        // matching exit, or the thread's depth stays raised.
        return ++states.get().depth;
    }

    void exit() {
        states.get().depth--;
    }
}
