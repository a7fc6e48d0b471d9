/*
 * A value type: two filters are equal exactly when their keys are, and the hash is the key's, so
 * it works as a set or map key. The key must not be null.
 */
package com.apptimize;

// The source of a tracked event (one of the library's event hooks), known by its key. The upload queue's whitelist
// is a set of these.
final class EventFilter {
    private final String key;

    EventFilter(String key) {
        this.key = key;
    }

    String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof EventFilter && key.equals(((EventFilter) other).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
