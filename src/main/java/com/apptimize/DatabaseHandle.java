/*
 * An interface that bundles the store's session, its event queue and the recreate operation.
 */
package com.apptimize;

// The local event store as its users see it: a session on it, its event queue, and a fresh start.
public interface DatabaseHandle {
    void recreate();

    DatabaseSession getSession();

    EventQueue getEventQueue();
}
