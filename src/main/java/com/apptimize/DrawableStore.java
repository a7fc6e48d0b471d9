/*
 * Implementations map drawables to and from image URIs: toUri may fail with URISyntaxException,
 * loadDrawable turns a URI back into a drawable, and storeDrawable keeps one.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.net.URI;
import java.net.URISyntaxException;

// Where the drawables of view changes come from: a drawable for each image URI, and the URI of a drawable.
public interface DrawableStore {
    Resources getResources();

    URI toUri(Drawable drawable) throws URISyntaxException;

    Drawable loadDrawable(URI uri);

    void storeDrawable(Drawable drawable);
}
