/*
 * Gives each instance a random UUID string that stays fixed for its life.
 */
package com.apptimize;

import java.util.UUID;

// One run of the library in this process, named by a random id.
class Session {
    private final String id = UUID.randomUUID().toString();

    String getId() {
        return id;
    }
}
