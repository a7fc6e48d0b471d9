package com.apptimize;

public class JsonIntegerConverter implements Converter<Integer, ColorEntry> {
    @Override
    public ColorEntry deserialize(Integer color) {
        return new ColorEntry(null, color);
    }

    @Override
    public Integer serialize(ColorEntry colorEntry) {
        return colorEntry.getColor();
    }

    @Override
    public Class<Integer> getJsonType() {
        return Integer.class;
    }

    @Override
    public Class<ColorEntry> getValueType() {
        return ColorEntry.class;
    }
}
