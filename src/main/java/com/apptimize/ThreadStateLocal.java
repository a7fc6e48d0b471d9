/*
 * Gives each thread its own ThreadState, created on that thread's first get, and keeps a
 * CallDepthCounter reference.
 */
package com.apptimize;

class ThreadStateLocal extends ThreadLocal<ThreadState> {
    final CallDepthCounter outer;

    @Override
    public ThreadState initialValue() {
        return new ThreadState();
    }

    ThreadStateLocal(CallDepthCounter outer) {
        super();
        this.outer = outer;
    }
}
