/*
 * Abstract, with no state or default behaviour. Every subclass supplies the logging and flushing,
 * and handles its own start, pause and stop.
 */
package com.apptimize;

// Sends what the library has recorded: events and errors, each with its time and context; flush sends it now. Its
// listener hears when it starts and stops.
abstract class Reporter {
    abstract void flush();

    abstract int getVersion();

    abstract void logEvent(String name, String detail, long timestamp, Object[] context);

    abstract void logError(String name, String detail, long timestamp, Object[] metadata);

    abstract void setListener(LifecycleListener listener);

    abstract void stop();

    abstract void start();

    abstract void pause();
}
