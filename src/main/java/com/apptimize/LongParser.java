package com.apptimize;

final class LongParser implements ValueParser<Long> {

    @Override
    public Long parse(String s) {
        return Long.valueOf(s);
    }
}
