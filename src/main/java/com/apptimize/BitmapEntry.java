/*
 * A drawable entry that keeps the bitmap drawable it wraps, along with its info.
 */
package com.apptimize;

import android.graphics.drawable.BitmapDrawable;

// A bitmap drawable.
public class BitmapEntry extends DrawableEntry {
    private final BitmapDrawable bitmap;

    public BitmapEntry(DrawableInfo info, BitmapDrawable bitmap) {
        super(info);
        this.bitmap = bitmap;
    }

    public BitmapDrawable getBitmap() {
        return bitmap;
    }
}
