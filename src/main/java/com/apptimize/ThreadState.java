/*
 * Plain mutable holder; depth starts at zero and has no bounds or locking of its own.
 */
package com.apptimize;

// One thread's count of the hooked calls it is inside.
class ThreadState {
    int depth;
}
