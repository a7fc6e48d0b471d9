/*
 * requestId is the one given to ImageLoader.loadInBackground, carried through to this callback.
 */
package com.apptimize;

import android.graphics.Bitmap;

import java.net.URI;

// Hears that an image was loaded for a request.
public interface ImageListener {
    void onImageLoaded(URI uri, Bitmap bitmap, int requestId);
}
