/*
 * Two values with no further data.
 */
package com.apptimize;

// Where a new experiment state came from: computed in this process, or restored from another one.
enum ChangeOrigin {
    LOCAL, REMOTE
}
