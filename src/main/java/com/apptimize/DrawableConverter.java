/*
 * Wraps an Android Drawable in an entry chosen by its concrete class once DrawableInfo has
 * unwrapped it. Bitmaps, solid colors and state lists each get their own entry type, and null
 * becomes an empty entry. Any other kind fails with UnsupportedDrawable.
 */
package com.apptimize;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.util.ArrayList;

public class DrawableConverter {
    public static DrawableEntry wrapDrawable(Drawable drawable) {
        try {
            if(drawable==null) {
                return new EmptyDrawable();
            } else {
                // Info is taken from the drawable as passed in, before the local reference is
                // replaced by its unwrapped form, so the entry's type follows the inner drawable.
                DrawableInfo info = DrawableInfo.of(drawable);
                drawable = DrawableInfo.unwrap(drawable);
                if(drawable instanceof BitmapDrawable) {
                    return new BitmapEntry(info, (BitmapDrawable)drawable);
                } else if(drawable instanceof ColorDrawable) {
                    return new ColorEntry(info, ((ColorDrawable)drawable).getColor());
                } else if(drawable instanceof StateListDrawable) {
                    // Each state entry gets a newly created list, so no two entries share one.
                    return new StateEntry(info, (StateListDrawable)drawable, new ArrayList<>());
                } else {
                    throw new UnsupportedDrawable(drawable);
                }
            }
        } catch (Throwable thrown) {
            // Any throwable, checked or not, leaves here unchanged through rethrow, so callers see
            // UnsupportedDrawable or the original failure rather than a wrapper.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Generic casts are erased at runtime, so the original throwable is thrown as it is. The
        // RuntimeException return type only lets callers write throw rethrow(...), and no value is
        // ever returned.
        throw (T) thrown;
    }
}
