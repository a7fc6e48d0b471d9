/*
 * Converter between a boxed color integer and a ColorEntry: forward wraps the integer with a null
 * first argument, and backward reads the color back out.
 */
package com.apptimize;

public class JsonIntegerConverter implements Converter<Integer, ColorEntry> {
    @Override
    public ColorEntry forward(Integer color) {
        return new ColorEntry(null, color);
    }

    @Override
    public Integer backward(ColorEntry colorEntry) {
        return colorEntry.getColor();
    }

    @Override
    public Class<Integer> getSourceType() {
        return Integer.class;
    }

    @Override
    public Class<ColorEntry> getTargetType() {
        return ColorEntry.class;
    }
}
