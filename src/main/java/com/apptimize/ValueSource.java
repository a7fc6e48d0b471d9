/*
 * Abstract get and put pair with a name; how and where the value is kept is left to subclasses.
 */
package com.apptimize;

// A value kept under a name: read it with fetch(), keep a new one with store().
abstract class ValueSource<T> {
    public abstract String getName();

    public abstract T fetch();

    public abstract void store(T value);
}
