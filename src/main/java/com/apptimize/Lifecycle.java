/*
 * Completion is signalled by running the callback rather than by returning, so an implementation
 * may finish later on another thread.
 */
package com.apptimize;

// A processor a config passes through: load before a new config is applied, loadFromCache before a stored one is;
// each hands on to the callback when done.
public interface Lifecycle {
    void load(Feature feature, NamedRunnable callback);

    void loadFromCache(Feature feature, NamedRunnable callback);
}
