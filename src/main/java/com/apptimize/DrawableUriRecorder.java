/*
 * A DrawableStore that loads no images: each loadDrawable call records the requested URI and
 * returns one shared 1x1 ALPHA_8 placeholder. A caller can run drawable-loading code against it,
 * collect the requested URIs with getUris, and reset with clear. storeDrawable and toUri throw
 * UnsupportedOperationException. Resources come from the wrapped ImageCache.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

class DrawableUriRecorder implements DrawableStore
{
    private final ImageCache imageCache;
    private List<URI> uris;
    private BitmapDrawable placeholderDrawable;
    private Bitmap placeholderBitmap;

    private DrawableUriRecorder(final ImageCache imageCache) {
        this.imageCache = imageCache;
        this.uris = new ArrayList<URI>();
        this.placeholderBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
        // The placeholder needs getResources, which reads imageCache, so imageCache must be
        // assigned before this line runs.
        this.placeholderDrawable = new BitmapDrawable(this.getResources(), this.placeholderBitmap);
    }

    @Override
    public void storeDrawable(final Drawable drawable) {
        throw new UnsupportedOperationException();
    }

    @Override
    public URI toUri(final Drawable drawable) {
        throw new UnsupportedOperationException();
    }

    @Override
    public synchronized Drawable loadDrawable(final URI uri) {
        // Duplicates are kept, in call order; every caller gets the same placeholder instance
        // back.
        this.uris.add(uri);
        return this.placeholderDrawable;
    }

    public synchronized List<URI> getUris() {
        // Returns a copy, so a caller can iterate it while other threads keep recording.
        return new ArrayList<URI>(this.uris);
    }

    public synchronized void clear() {
        this.uris.clear();
    }

    @Override
    public Resources getResources() {
        return this.imageCache.getResources();
    }

    /**
     * Delegates to the private constructor; the second argument is not read.
     */
    DrawableUriRecorder(final ImageCache imageCache, final EmptyHolder unused) {
        this(imageCache);
    }
}
