/*
 * A drawable entry whose info is null, so code reading info must allow for that.
 */
package com.apptimize;

// No drawable.
public class EmptyDrawable extends DrawableEntry {
    public EmptyDrawable() {
        super(null);
    }
}
