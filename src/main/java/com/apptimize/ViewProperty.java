/*
 * getSetter declares NoSuchMethodException, so callers must handle a view class that has no such
 * setter; set and get work on one given view.
 */
package com.apptimize;

import java.lang.reflect.Method;

// One property of a view class: the setter the hook engine watches, and how to set and read the value.
public interface ViewProperty<T, V> {
    Class<V> getViewClass();

    Method getSetter() throws NoSuchMethodException;

    void set(V view, T value);

    T get(V view);
}
