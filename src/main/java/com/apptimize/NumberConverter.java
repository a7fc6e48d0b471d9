/*
 * Converts between Number and Integer. Forward truncates any Number through intValue, so 3.9
 * becomes 3, and backward returns the Integer unchanged as a Number.
 */
package com.apptimize;

public class NumberConverter implements Converter<Number, Integer> {

    @Override
    public Number backward(Integer value) {
        return value;
    }

    @Override
    public Integer forward(Number value) {
        return value.intValue();
    }

    @Override
    public Class<Number> getSourceType() {
        return Number.class;
    }

    @Override
    public Class<Integer> getTargetType() {
        return Integer.class;
    }
}
