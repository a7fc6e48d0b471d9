/*
 * Asks the loader to download each URI in turn on whatever thread runs the task; the set means a
 * duplicate URI is fetched once.
 */
package com.apptimize;

import java.net.URI;
import java.util.Set;

// Fetches images into the disk cache before they are needed.
class PrefetchTask implements Runnable {
    final ImageLoader loader;
    final Set<URI> uris;

    PrefetchTask(ImageLoader loader, Set<URI> uris) {
        this.loader = loader;
        this.uris = uris;
    }

    @Override
    public void run() {
        for (URI uri : uris) {
            loader.downloadBitmap(uri);
        }
    }
}
