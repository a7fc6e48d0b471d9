package com.apptimize;

// A step that a config variant passes before it is applied (the images of its view changes are loaded, for one);
// the callback runs when the step is done.
public interface Lifecycle {
    void load(Feature feature, NamedRunnable callback);

    void loadFromCache(Feature feature, NamedRunnable callback);
}
