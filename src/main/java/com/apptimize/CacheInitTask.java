package com.apptimize;

// Makes the image loader's disk cache directory.
class CacheInitTask implements Runnable {
    final ImageCache2 loader;

    CacheInitTask(ImageCache2 loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.createCacheDir();
    }
}
