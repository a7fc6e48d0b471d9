/*
 * Stores a key and the caller's list as given, not copied, so later changes to that list show
 * through getItems.
 */
package com.apptimize;

import java.util.List;

// The named items of one test's variants, under the test's name: a winner rolled out shows up among them.
class Fingerprint {
    private final String key;
    private final List<BaseEvent> items;

    Fingerprint(String key, List<BaseEvent> items) {
        this.key = key;
        this.items = items;
    }

    String getKey() {
        return key;
    }

    List<BaseEvent> getItems() {
        return items;
    }
}
