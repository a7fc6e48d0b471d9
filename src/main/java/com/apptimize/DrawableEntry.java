/*
 * An abstract base that only holds a DrawableInfo passed up by subclasses; it may be null.
 */
package com.apptimize;

// A drawable as the visual editor describes it: one entry per kind it handles, with what was found around it.
public abstract class DrawableEntry {
    final DrawableInfo info;

    DrawableEntry(DrawableInfo info) {
        this.info = info;
    }
}
