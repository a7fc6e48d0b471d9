/*
 * Exposes a checksum for comparing shared state, plus three lifecycle hooks for resume, pause and
 * stop.
 */
package com.apptimize;

// A part whose state the library's processes share over the channel: its checksum tells peers whether they agree;
// the channel resumes, pauses and stops it with the process.
public interface Syncable {
    long checksum();

    void onResume();

    void onPause();

    void onStop();
}
