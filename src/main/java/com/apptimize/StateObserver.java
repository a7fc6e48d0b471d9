/*
 * Receives each applied config's results together with a shared-state flag, then change notices.
 */
package com.apptimize;

// Told of the results each applied config gives (and whether the shared state was in use), and of a change.
interface StateObserver {
    void onResults(boolean shared, UpdateBatch results);

    void onChanged();
}
