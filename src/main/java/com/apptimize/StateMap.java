/*
 * Keeps two parallel maps over one key type, view bindings and element descriptor lists, under a
 * single lock. Both maps are weak or both are strong; with weak keys, an entry disappears once
 * nothing else holds its key.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

// The visual editor's view tree and screen descriptors for each activity, popup or object it tracks; with weak
// keys where the key's owner ends its life (activities, objects).
class StateMap<K> {
    private final Map<K, ViewBinding> bindings;
    private final Map<K, List<BatchItem>> elements;

    StateMap(boolean weakKeys) {
        bindings = weakKeys ? new WeakHashMap<K, ViewBinding>() : new HashMap<K, ViewBinding>();
        elements = weakKeys ? new WeakHashMap<K, List<BatchItem>>() : new HashMap<K, List<BatchItem>>();
    }

    synchronized ViewBinding getBinding(K key) {
        return bindings.get(key);
    }

    synchronized void putBinding(K key, ViewBinding binding) {
        bindings.put(key, binding);
    }

    synchronized List<BatchItem> getElements(K key) {
        return elements.get(key);
    }

    synchronized void putElements(K key, List<BatchItem> descriptors) {
        elements.put(key, descriptors);
    }

    /**
     * Returns a copy, so callers can iterate it without holding the lock.
     */
    synchronized Collection<ViewBinding> bindings() {
        return new ArrayList<>(bindings.values());
    }

    /**
     * Lists only the keys of bindings, so a key that has descriptors but no binding is left out.
     */
    synchronized List<K> keys() {
        return new ArrayList<>(bindings.keySet());
    }

    /**
     * Drops the key from both maps in one locked step.
     */
    synchronized void remove(K key) {
        bindings.remove(key);
        elements.remove(key);
    }
}
