/*
 * A single counter that the entry's holders raise and lower.
 */
package com.apptimize;

// An entry of an LruEntryCache; it is not evicted while something holds it (refCount above zero).
class CacheEntry {
    int refCount;
}
