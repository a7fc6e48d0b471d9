/*
 * START and END, implicitly static and final as interface fields, are the event types that
 * dispatchEvent takes.
 */
package com.apptimize;

// Hears start and end events of objects with views that the visual editor tracks (fragments, for one).
public interface ObjectListener {
    int START = 0;
    int END = 1;

    void dispatchEvent(Object object, int eventType);
}
