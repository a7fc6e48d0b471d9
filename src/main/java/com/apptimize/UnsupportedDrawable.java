/*
 * Checked exception whose message is the drawable's full class name; a null drawable throws
 * NullPointerException instead.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;

// A drawable of a kind the visual editor can't describe.
public class UnsupportedDrawable extends Exception {
    public UnsupportedDrawable(Drawable drawable) {
        super(drawable.getClass().getName());
    }
}
