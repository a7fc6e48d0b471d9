/*
 * Pairs a time with a text; both are set once and never changed.
 */
package com.apptimize;

import java.util.Date;

// A flag file the crash guard read: when it was last written, and its text (null where it couldn't be read).
class CachedResult {
    private final Date timestamp;
    private final String data;

    CachedResult(Date timestamp, String data) {
        this.timestamp = timestamp;
        this.data = data;
    }

    Date getTimestamp() {
        return timestamp;
    }

    String getData() {
        return data;
    }
}
