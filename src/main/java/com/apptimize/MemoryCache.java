/*
 * The LinkedHashSet doubles as a least-recently-used order: markLoaded and markAccessed remove a
 * URI and add it back to move it to the end, and notifyLoaded trims from the front. The set is
 * guarded by this object's lock, but the file write in store and the deletes in notifyLoaded run
 * outside that lock.
 */
package com.apptimize;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

// What the image cache knows is on disk: the URIs of the images there, the last used at the end. Images pushed as
// data are written there; when a round of loads is over, the least used images beyond DebugLog.maxEntries go.
class MemoryCache {
    final ImageCache cache;
    private final Set<URI> onDisk = new LinkedHashSet<>();

    MemoryCache(ImageCache cache) {
        this.cache = cache;
    }

    void store(URI uri, byte[] data) {
        cache.imageLoader.writeToDisk(uri, data);
        markLoaded(uri);
    }

    synchronized void markLoaded(URI uri) {
        onDisk.remove(uri);
        onDisk.add(uri);
    }

    synchronized boolean contains(URI uri) {
        return onDisk.contains(uri);
    }

    synchronized void markAccessed(URI uri) {
        // Only a URI already present is moved; unlike markLoaded, an unknown URI is not added.
        if (onDisk.remove(uri)) {
            onDisk.add(uri);
        }
    }

    // Forgets the URI: its image is loaded again from where it came from the next time.
    synchronized void evict(URI uri) {
        onDisk.remove(uri);
    }

    void notifyLoaded() {
        List<URI> dropped = new ArrayList<>();
        synchronized (this) {
            Iterator<URI> oldest = onDisk.iterator();
            while (onDisk.size() - dropped.size() > DebugLog.maxEntries && oldest.hasNext()) {
                dropped.add(oldest.next());
                oldest.remove();
            }
        }
        // Files are deleted after the lock is released, so other cache calls don't wait on disk
        // work; the result of delete is not checked.
        for (URI uri : dropped) {
            new File(ImageLoader.getCacheDir(cache.imageLoader.context), cache.imageLoader.toFileName(uri)).delete();
        }
    }
}
