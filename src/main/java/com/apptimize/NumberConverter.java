package com.apptimize;

public class NumberConverter implements Converter<Number, Integer> {

    @Override
    public Number backward(Integer v) {
        return v;
    }

    @Override
    public Integer forward(Number v) {
        return v.intValue();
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
