/*
 * Nothing is cached: each set or get looks the method up again through MethodLookup, searching the
 * view class and its superclasses. Lookup, access and invocation failures all become a
 * StaleViewException that carries the class, the property name and the cause.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

// A view property reached by reflection: the setter of the given name that takes the value class, read back
// through the getter of the same property (the name with "get" or "is" in place of "set").
public class MethodRef<T, V> implements ViewProperty<T, V> {
    private final Class<V> viewClass;
    private final Class<T> valueClass;
    private final String name;

    public MethodRef(Class<V> viewClass, Class<T> valueClass, String name) {
        this.viewClass = viewClass;
        this.valueClass = valueClass;
        this.name = name;
    }

    public static <V, T> MethodRef<T, V> of(Class<V> viewClass, Class<T> valueClass, String name) {
        return new MethodRef<>(viewClass, valueClass, name);
    }

    @Override
    public Class<V> getViewClass() {
        return viewClass;
    }

    @Override
    public Method getSetter() throws NoSuchMethodException {
        // The setter's parameter must be exactly the value class, so a setter declared with int is
        // not found for Integer.class.
        return MethodLookup.findMethod(viewClass, name, valueClass);
    }

    @Override
    public void set(V view, T value) {
        try {
            getSetter().invoke(view, value);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            throw stale(e);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get(V view) {
        try {
            return (T) getGetter().invoke(view);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            throw stale(e);
        }
    }

    private Method getGetter() throws NoSuchMethodException {
        // Only a leading set is stripped: setTextColor gives getTextColor and then isTextColor,
        // while a name without set, such as alpha, gives getalpha.
        String property = name.startsWith("set") ? name.substring(3) : name;
        try {
            return MethodLookup.findMethod(viewClass, "get" + property);
        } catch (NoSuchMethodException e) {
            return MethodLookup.findMethod(viewClass, "is" + property);
        }
    }

    private StaleViewException stale(Exception cause) {
        StaleViewException e = new StaleViewException(viewClass.getName() + "." + name + ": " + cause);
        // The cause is attached as well as quoted in the message, so its stack trace is kept.
        e.initCause(cause);
        return e;
    }
}
