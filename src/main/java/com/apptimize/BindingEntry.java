package com.apptimize;

// A value at a view path that binds a view property.
public abstract class BindingEntry extends ValueEntry {

    // The event (start or end of the screen's object) on which the value's test is recorded as shown.
    public abstract String getTrigger();
}
