/*
 * Sorted set seeded with the session's id and the device id; if the two values are equal, the set
 * holds a single entry.
 */
package com.apptimize;

import java.util.TreeSet;

class IdSet extends TreeSet {
    final Session session;

    IdSet(Session session) {
        this.session = session;
        add(session.getId());
        add(Checks.getDeviceId());
    }
}
