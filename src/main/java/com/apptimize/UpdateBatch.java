/*
 * Holds its two collections as unmodifiable copies made in the constructor, so later changes to
 * the caller's map or list don't show, and the getters hand out read-only views; the EntryData
 * objects themselves are shared, not copied.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// The results of an applied config: the tests the user is in now, by id, and the earlier results it left behind.
class UpdateBatch {
    private final Map<Long, EntryData> eventMap;
    private final List<EntryData> events;

    UpdateBatch(Map<Long, EntryData> eventMap, List<EntryData> events, long time) {
        this.eventMap = Collections.unmodifiableMap(new HashMap<>(eventMap));
        this.events = Collections.unmodifiableList(new ArrayList<>(events));
    }

    List<EntryData> getEvents() {
        return events;
    }

    Map<Long, EntryData> getEventMap() {
        return eventMap;
    }
}
