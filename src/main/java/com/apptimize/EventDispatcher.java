/*
 * Holds listeners in a copy-on-write list. A listener added while dispatch iterates is allowed and
 * takes part from the next dispatch.
 */
package com.apptimize;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Passes start and end events of tracked objects to the listeners.
public class EventDispatcher {
    private final List<ObjectListener> listeners = new CopyOnWriteArrayList<>();

    // Events are passed on on the caller's thread; the library's context is not needed for that.
    public EventDispatcher(TaskExecutor executor, SdkContext context) {
    }

    public void addListener(ObjectListener listener) {
        listeners.add(listener);
    }

    public void dispatch(Object object, int eventType) {
        // Listeners are called in the order they were added, on the calling thread. One that
        // throws stops the later ones from being called for that event.
        for (ObjectListener listener : listeners) {
            listener.dispatchEvent(object, eventType);
        }
    }
}
