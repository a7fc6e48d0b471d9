/*
 * Drives ImageCache through its three ways of getting an image: a load request built from a
 * feature's experiment values, a download by its ImageLoader, and data pushed through onImageData.
 * With the device offline, a request waits and a failed download is not recorded. Pushed data is
 * written to the loader's cache directory under the file name derived from its URI, and
 * loadFromCache then finds it there, runs the callback, and makes isCached and the observer's
 * loadDrawable succeed. Done counts callback runs, so a zero shows that a callback is still
 * pending rather than run.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Images for view changes in the image cache that Apptimize.start made (offline here), pushed by the
// dashboard or read from the disk cache.
@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {

    /**
     * Counts runs instead of setting a flag, so a callback that ran twice would show as 2 rather
     * than pass as 1.
     */
    private static class Done extends NamedRunnable {
        int runs;

        @Override
        public void run() {
            runs++;
        }
    }

    /**
     * Builds a Feature whose only target is one experiment definition holding a single keyed entry
     * with the given value; the other Feature methods return fixed empty or zero answers.
     */
    private static Feature featureWith(Object imageValue) {
        List<ExperimentDefinition> definitions = Collections.singletonList(new ExperimentDefinition(
                Collections.singletonList(new KeyedValueEntry("", imageValue, null)),
                Collections.<BatchItem>emptyList()));
        return new Feature() {
            public JSONObject toJson() { return new JSONObject(); }
            public List<ExperimentDefinition> collectTargets() { return definitions; }
            public int getLimit() { return 0; }
            public List<String> getTags() { return Collections.emptyList(); }
            public int getVersion() { return 0; }
        };
    }

    @After
    public void stop() throws Exception {
        Starts.stop();
    }

    @Test
    public void pushedImageIsKeptOnDiskAndLoadedFromThere() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Set before Starts.start, so there is no network from the moment the image cache exists.
        shadowOf(network).setActiveNetworkInfo(null);
        ImageCache cache = Starts.start(null).viewTracker.imageCache;

        // No image among the values: the callback runs at once. An http image: its scheme is compared with
        // empty strings, so no loader takes it and the callback waits.
        Done none = new Done();
        cache.loadAll(Collections.<ExperimentDefinition>emptyList(), none);
        assertEquals(1, none.runs);
        Done waiting = new Done();
        cache.load(featureWith(new JSONObject().put("", "http://images.invalid/a.png")), waiting);
        // Idling the main looper runs anything the load queued, so a count still at 0 shows that
        // the callback is waiting and not merely queued.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, waiting.runs);
        // Offline, a download fails: the image isn't taken as loaded, so a later request downloads it again.
        URI offline = new URI("http://images.invalid/b.png");
        cache.imageLoader.loadImage(offline, 1);
        // memoryCache holds only images that loaded, so the URI of the failed download is absent
        // from it.
        assertFalse(cache.memoryCache.contains(offline));

        // The dashboard pushes an image: data and URI are read under the same empty key, so the URI is the
        // Base64 text itself. No request asked for it; it is kept on disk under that URI.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 2x2 PNG, so the pushed bytes are image data that a drawable can later be built
        // from.
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // NO_WRAP keeps the Base64 text on one line, so the same text can be parsed as a URI below
        // without line breaks.
        String data = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        cache.onImageData(new JSONObject().put("", data));
        // The path is rebuilt with the loader's own getCacheDir and toFileName, so this check
        // follows the loader's file naming rather than a fixed name.
        assertTrue(new File(ImageLoader.getCacheDir(context), cache.imageLoader.toFileName(new URI(data))).isFile());
        // A push for a URI that no request asked for leaves the earlier waiting request untouched.
        assertEquals(0, waiting.runs);

        // A variant whose image has that URI is loaded from the disk cache, and its callback runs.
        Done fromDisk = new Done();
        Feature variant = featureWith(new JSONObject().put("", data));
        // isCached is false even though the file is already on disk, so it reflects what has been
        // loaded rather than what is stored.
        assertFalse(cache.isCached(variant.collectTargets()));
        cache.loadFromCache(variant, fromDisk);
        assertEquals(1, fromDisk.runs);
        assertTrue(cache.isCached(variant.collectTargets()));
        // The observer created by the cache reads the image that loadFromCache loaded, by the same
        // URI.
        assertNotNull(cache.createObserver().loadDrawable(new URI(data)));
    }
}
