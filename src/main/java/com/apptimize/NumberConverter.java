package com.apptimize;

public class NumberConverter implements Converter<Number, Integer> {

    @Override
    public Number toNumber(Integer v) {
        return v;
    }

    @Override
    public Integer toInteger(Number v) {
        return v.intValue();
    }

    @Override
    public Class<Number> getNumberClass() {
        return Number.class;
    }

    @Override
    public Class<Integer> getIntegerClass() {
        return Integer.class;
    }
}
