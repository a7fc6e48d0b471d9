/*
 * Both lookups climb from the given class through each superclass up to Object and return the
 * first declared member with the name (and, for methods, the exact parameter types). Private and
 * inherited members are therefore found, and a subclass's member hides the parent's. Interfaces
 * are not searched.
 */
package com.apptimize;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

// Finds a method or field on a class or its superclasses and makes it accessible.
class MethodLookup {

    static Method findMethod(Class<?> cls, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // try the superclass
            }
        }
        // The message names the class the search started from, such as
        // android.widget.TextView.setFoo.
        throw new NoSuchMethodException(cls.getName() + "." + name);
    }

    static Field findField(Class<?> cls, String name) throws NoSuchFieldException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // try the superclass
            }
        }
        throw new NoSuchFieldException(cls.getName() + "." + name);
    }
}
