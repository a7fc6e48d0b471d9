/*
 * Reads the cache's two maps, one from drawable to URI and one from URI to drawable, while holding
 * the cache object's monitor. It only answers lookups, and storing is refused.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.net.URI;
import java.net.URISyntaxException;

// The image cache's loaded drawables as a DrawableStore: the drawable of a URI, and the URI of a drawable it gave.
class ObserverImpl implements Observer {
    final ImageCache cache;

    ObserverImpl(ImageCache cache) {
        this.cache = cache;
    }

    @Override
    public Resources getResources() {
        return cache.getResources();
    }

    @Override
    public URI toUri(Drawable drawable) throws URISyntaxException {
        synchronized (cache) {
            URI uri = cache.uriByDrawable.get(drawable);
            if (uri == null) {
                // A drawable the cache did not hand out is reported as a URISyntaxException, with
                // the drawable's text as the input.
                throw new URISyntaxException(String.valueOf(drawable), "Not a loaded image");
            }
            return uri;
        }
    }

    @Override
    public Drawable loadDrawable(URI uri) {
        synchronized (cache) {
            return cache.drawablesByUri.get(uri);
        }
    }

    // Only the cache loads images.
    @Override
    public void storeDrawable(Drawable drawable) {
        throw new UnsupportedOperationException();
    }
}
