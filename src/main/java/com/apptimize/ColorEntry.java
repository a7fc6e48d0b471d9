/*
 * A DrawableEntry that carries an int colour value beside its DrawableInfo.
 */
package com.apptimize;

// A plain colour.
public class ColorEntry extends DrawableEntry {
    private final int color;

    public ColorEntry(DrawableInfo info, int color) {
        super(info);
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
