/*
 * Creates the image loader's cache directory when run, on whatever thread runs it.
 */
package com.apptimize;

// Makes the image loader's disk cache directory.
class CacheInitTask implements Runnable {
    final ImageLoader loader;

    CacheInitTask(ImageLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.createCacheDir();
    }
}
