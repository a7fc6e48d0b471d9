/*
 * of() records a drawable together with a copy of its bounds taken at that moment, so later
 * setBounds calls on the drawable don't change the record. unwrap() works on its own on any
 * drawable.
 */
package com.apptimize;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

// What a drawable was found as before its wrappers were taken off: the drawable itself and its bounds.
public class DrawableInfo {
    final Drawable found;
    final Rect bounds;

    /**
     * found must not be null, since copyBounds is called on it.
     */
    private DrawableInfo(Drawable found) {
        this.found = found;
        this.bounds = found.copyBounds();
    }

    public static DrawableInfo of(Drawable drawable) {
        return new DrawableInfo(drawable);
    }

    // The drawable inside its wrappers.
    public static Drawable unwrap(Drawable drawable) {
        // Stops at a wrapper whose inner drawable is null and returns that wrapper; a drawable
        // that is no wrapper is returned as is.
        while (drawable instanceof DrawableWrapper && ((DrawableWrapper) drawable).getDrawable() != null) {
            drawable = ((DrawableWrapper) drawable).getDrawable();
        }
        return drawable;
    }
}
