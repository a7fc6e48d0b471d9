/*
 * Encodes the wrapped bitmap on each toString call, so the text always reflects the bitmap's
 * pixels at that moment.
 */
package com.apptimize;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

// A bitmap put into JSON as a value: written out as its PNG bytes in Base64 when the JSON is.
class BitmapSource {
    private final BitmapDrawable drawable;

    BitmapSource(JsonDrawableConverter converter, BitmapDrawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public String toString() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        drawable.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        // NO_WRAP keeps the Base64 on one line, with no line breaks inside the JSON string. The
        // quality 100 has no effect on lossless PNG.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
