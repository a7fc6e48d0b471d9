/*
 * Works like a linked list: of copies the list once into an unmodifiable list, and each
 * getPreprocessors call copies the remaining tail into a new snapshot. For example, [a, b] gives
 * head a, then a snapshot whose head is b, then null.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// A fixed copy of a list taken apart as head and rest: getLifecycle is the first element, getPreprocessors the
// snapshot of the others (null when none is left). The snapshot of an empty list is null.
class ListSnapshot<T> {
    private final List<T> items;

    private ListSnapshot(List<T> items) {
        this.items = items;
    }

    static <T> ListSnapshot<T> of(List<T> list) {
        return list == null || list.isEmpty() ? null
                : new ListSnapshot<T>(Collections.unmodifiableList(new ArrayList<T>(list)));
    }

    T getLifecycle() {
        return items.get(0);
    }

    ListSnapshot<T> getPreprocessors() {
        return of(items.subList(1, items.size()));
    }
}
