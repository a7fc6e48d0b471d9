/*
 * Parses decimal text into a Long; Long.valueOf throws NumberFormatException for null or malformed
 * text.
 */
package com.apptimize;

final class LongParser implements ValueParser<Long> {

    @Override
    public Long parse(String text) {
        return Long.valueOf(text);
    }
}
