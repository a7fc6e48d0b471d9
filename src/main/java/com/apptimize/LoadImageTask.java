/*
 * Captures the URI and request id, so that the loader's loadImage later runs on the executor
 * thread with the values given when the task was made.
 */
package com.apptimize;

import java.net.URI;

// Loads one image of a request on the image loader's executor.
class LoadImageTask implements Runnable {
    final ImageLoader loader;
    final URI uri;
    final int requestId;

    LoadImageTask(ImageLoader loader, URI uri, int requestId) {
        this.loader = loader;
        this.uri = uri;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        loader.loadImage(uri, requestId);
    }
}
