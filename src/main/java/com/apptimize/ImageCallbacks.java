/*
 * Passes the URI, bitmap and request id straight on to the cache.
 */
package com.apptimize;

import android.graphics.Bitmap;

import java.net.URI;

// Hands the images that ImageLoader loads to the ImageCache.
class ImageCallbacks implements ImageListener {
    final ImageCache cache;

    ImageCallbacks(ImageCache cache) {
        this.cache = cache;
    }

    @Override
    public void onImageLoaded(URI uri, Bitmap bitmap, int requestId) {
        cache.onBitmapLoaded(uri, bitmap, requestId);
    }
}
