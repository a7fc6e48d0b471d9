/*
 * Map of cache entries keyed by id that evicts its least recently used entry once size exceeds
 * DebugLog.maxEntries, but only when that entry's refCount is zero.
 */
package com.apptimize;

import java.util.LinkedHashMap;
import java.util.Map;

class LruEntryCache extends LinkedHashMap<Long, CacheEntry> {
    final DebugLog debugLog;

    LruEntryCache(DebugLog debugLog) {
        // The true flag orders entries by access, so the eldest entry is the least recently used
        // one.
        super(50, 0.5f, true);
        this.debugLog = debugLog;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<Long, CacheEntry> eldest) {
        return size() > DebugLog.maxEntries && eldest.getValue().refCount == 0;
    }
}
