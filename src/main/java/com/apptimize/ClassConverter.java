/*
 * A pass-through Converter: forward and backward return the value unchanged, and both the source
 * type and the target type report the one class given to forClass.
 */
package com.apptimize;

// The identity converter for values whose JSON form and view form are the same class (booleans, for one).
public class ClassConverter<T> implements Converter<T, T> {
    private final Class<T> type;

    /**
     * The constructor is private, so instances come only from forClass.
     */
    private ClassConverter(Class<T> type) {
        this.type = type;
    }

    public static <T> ClassConverter<T> forClass(Class<T> type) {
        return new ClassConverter<>(type);
    }

    @Override
    public T forward(T value) {
        return value;
    }

    @Override
    public T backward(T value) {
        return value;
    }

    @Override
    public Class<T> getSourceType() {
        return type;
    }

    @Override
    public Class<T> getTargetType() {
        return type;
    }
}
