package com.apptimize;

// A value at a view path that binds a view property.
public abstract class BindingEntry extends ValueEntry {
}
