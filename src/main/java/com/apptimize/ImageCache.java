/*
 * Resolves image URIs from experiment definitions and loads each one as a Drawable, keyed both
 * ways by URI. resolveUris feeds keyed values through per-scheme handlers that all record into one
 * shared requestQueue. startLoading then marks the new URIs pending under a fresh request id and
 * dispatches them by scheme to the activity tracker, the background imageLoader, or nowhere.
 * Results come back through onImageData and onBitmapLoaded, which cache the drawable and clear it
 * from pendingUris; once nothing is pending for the current id, onRequestComplete posts a
 * CompletionTask. startLoading, onRequestComplete and cacheBitmap are synchronized on the
 * instance, so a completion check cannot run between a load's dispatch and its callback
 * registration.
 */
package com.apptimize;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageCache implements Syncable, Lifecycle {
    static final String TAG;

    private static final Set<String> schemes;

    /**
     * Answers from the same fixed set that decides which scheme handlers the constructor creates.
     */
    public static boolean isSupportedScheme(String scheme) {
        return schemes.contains(scheme);
    }

    /**
     * Unparseable values are logged and ignored; a valid URI only loses its memoryCache entry,
     * while its drawable stays in drawablesByUri.
     */
    private void releaseUri(String value) {
        URI uri = null;
        try {
            uri = new URI(value);
        } catch (URISyntaxException e) {
            SdkLog.error(TAG, strings[27], e);
        }
        if (uri != null) {
            this.memoryCache.evict(uri);
        }
    }

    /**
     * Resets the debug flag, then starts a one-URI load with a LoadCallback; because startLoading
     * takes a new request id, any load already in progress stops counting toward completion.
     */
    private void reloadUri(String value) {
        this.sdkContext.getDebugFlag().reset();
        URI uri = null;
        try {
            uri = new URI(value);
        } catch (URISyntaxException e) {
            SdkLog.error(TAG, strings[16], e);
        }
        if (uri != null) {
            List<URI> uris = new LinkedList<>();
            uris.add(uri);
            NamedRunnable callback = new LoadCallback(this);
            this.startLoading(uris, callback);
        }
    }

    /**
     * The lifecycle hooks do nothing, so cached drawables and pending requests survive pause,
     * resume and stop.
     */
    @Override
    public void onResume() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onPause() {
    }

    /**
     * Returns a constant, so the checksum does not reflect what is cached.
     */
    @Override
    public long checksum() {
        return 0;
    }

    private final Context appContext;
    /**
     * Holds strong references to each loaded drawable; entries are added in cacheBitmap and no
     * method here removes them.
     */
    Map<URI, Drawable> drawablesByUri = new HashMap<>();
    /**
     * Reverse lookup from drawable to URI, filled alongside drawablesByUri; its keys are held
     * weakly.
     */
    Map<Drawable, URI> uriByDrawable = new WeakHashMap<>();
    private final TaskExecutor executor;
    private DrawableUriRecorder requestQueue;
    private Map<String, SchemeHandler> handlersByScheme;
    /**
     * URIs of the current load still awaiting a result; completion fires only once this is empty.
     */
    private Set<URI> pendingUris = new HashSet<>();
    /**
     * Request id recorded per URI sent to the activity tracker, so onImageData can route a reply
     * to the load that asked for it.
     */
    private Map<URI, Integer> requestIds = new HashMap<>();
    /**
     * Id of the newest load; results tagged with an older id are still cached but do not trigger
     * completion.
     */
    private int requestCounter;
    /**
     * Callback lists by request id; startLoading clears it, so only the newest load's callback is
     * kept.
     */
    Map<Integer, List<NamedRunnable>> callbacksById = new ConcurrentHashMap<>();
    final ImageLoader imageLoader;
    final MemoryCache memoryCache;
    BoundMethods diskCache;
    BoundMethods requestQueueAlt;
    final SdkContext sdkContext;
    ActivityTracker activityTracker;

    private static final String[] strings;
    public static boolean strictMode;

    static {
        // obfuscated string table, decoded at class load
        strings = new String[]{
                decodeString(""), decodeString(""), decodeString(""), decodeString(""),
                decodeString(""), decodeString(""), decodeString(""), decodeString(""),
                decodeString(""), decodeString(""), decodeString(""), decodeString(""),
                decodeString(""), decodeString(""), decodeString(""), decodeString(""),
                decodeString(""), decodeString(""), decodeString(""), decodeString(""),
                decodeString(""), decodeString(""), decodeString(""), decodeString(""),
                decodeString(""), decodeString(""), decodeString(""), decodeString("")
        };
        TAG = ImageCache.class.getSimpleName();
        schemes = Collections.unmodifiableSet(new SchemeSet());
    }

    /**
     * Positional XOR with its own five masks, cycling every five characters; the output has the
     * same length as the input.
     */
    private static String decodeString(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 74;
                    break;
                case 1:
                    mask = 108;
                    break;
                case 2:
                    mask = 104;
                    break;
                case 3:
                    mask = 77;
                    break;
                default:
                    mask = 100;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    public ImageCache(Context appContext, TaskExecutor executor, ExecutorService bitmapExecutor,
               NetworkStatus networkStatus, SdkContext sdkContext) {
        // memoryCache must exist before imageLoader, which is handed it below.
        this.memoryCache = new MemoryCache(this);
        this.requestCounter = 0;
        // Stores the application context rather than the one passed in, so getResources and
        // cacheBitmap use application-level resources.
        this.appContext = appContext.getApplicationContext();
        this.executor = executor;
        this.sdkContext = sdkContext;

        // handlers are looked up reflectively and bound to the dispatcher
        try {
            // Binds two named handler methods onto the debug flag; if a lookup fails, the error is
            // logged as fatal and any field not yet bound stays null.
            this.diskCache = new ApiBinder(this).addMethod(strings[4], ImageCache.class.getDeclaredMethod("", String.class)).bind(sdkContext.getDebugFlag());
            this.requestQueueAlt = new ApiBinder(this).addMethod(strings[5], ImageCache.class.getDeclaredMethod("", String.class)).bind(sdkContext.getDebugFlag());
        } catch (NoSuchMethodException noSuchMethodException) {
            SdkLog.fatal(TAG, strings[3], noSuchMethodException);
        }
        this.imageLoader = new ImageLoader(new ImageCallbacks(this), appContext, bitmapExecutor, networkStatus, memoryCache);
        this.requestQueue = new DrawableUriRecorder(this, null);
        this.handlersByScheme = new HashMap<>();

        // Every handler wraps the same requestQueue, so URIs found under any scheme collect in one
        // recorder that resolveUris reads back.
        for (String scheme : schemes) {
            this.handlersByScheme.put(scheme, SchemeHandler.create(requestQueue));
            if (strictMode) {
                break;
            }
        }
        if (NamedRunnable.debugFlag) {
            strictMode = !strictMode;
        }
    }

    public Resources getResources() {
        return appContext.getResources();
    }

    /**
     * With a null listener, URIs of the tracker's scheme are left pending without a request.
     */
    public void setListener(ActivityTracker listener) {
        this.activityTracker = listener;
    }

    /**
     * Forwards the object only when it is an instance of the converter's source type; otherwise it
     * throws JSONException, which resolveUris takes as the cue to try a fallback converter.
     */
    private static <S, T> void applyJson(Converter<S, T> converter, Object object) throws JSONException {
        SdkLog.verbose(TAG, strings[18] + converter + strings[19] + object);

        if (converter.getSourceType().isInstance(object)) {
            S source = converter.getSourceType().cast(object);
            converter.forward(source);
            if (!strictMode) {
                return;
            }
        }
        throw new JSONException(strings[17] + object);
    }

    /**
     * Clearing requestQueue first means the returned URIs come only from this call's definitions.
     * Entries that are not keyed, or whose key has no handler, are skipped.
     */
    private synchronized List<URI> resolveUris(List<ExperimentDefinition> featureConfigs) {
        boolean strict = strictMode;
        List<ValueEntry> values = ExperimentDefinition.collectValues(featureConfigs);
        requestQueue.clear();
        try {
            for (ValueEntry value : values) {
                if (value instanceof KeyedValueEntry) {
                    KeyedValueEntry keyedValueEntry = (KeyedValueEntry) value;
                    if (handlersByScheme.containsKey(keyedValueEntry.getKey())) {
                        SchemeHandler schemeHandler = handlersByScheme.get(keyedValueEntry.getKey());
                        try {
                            applyJson(schemeHandler, keyedValueEntry.getValue());
                        } catch (JSONException defaultEx) {
                            // Falls back to a converter chosen by the entry's type name. If none
                            // exists, the original error is logged and the loop moves on, but a
                            // failure inside the fallback escapes to the outer catch.
                            Converter fallback = schemeHandler.getConverter(keyedValueEntry.getTypeName());
                            if (fallback != null) {
                                applyJson(fallback, keyedValueEntry.getValue());
                                if (!strict) {
                                    continue;
                                }
                            }
                            SdkLog.error(TAG, strings[2], defaultEx);
                        }
                    }
                }
                if (strict) {
                    break;
                }
            }
        } catch (JSONException | StaleViewException e) {
            // A failure here ends the whole scan; URIs recorded before it are still returned.
            SdkLog.error(TAG, strings[1], e);
        }

        SdkLog.verbose(TAG, strings[0] + requestQueue.getUris());
        return requestQueue.getUris();
    }

    /**
     * With no URIs, the callback runs at once on the calling thread and no request id is used.
     */
    public void loadAll(List<ExperimentDefinition> featureConfigs, NamedRunnable callback) {
        List<URI> uris = resolveUris(featureConfigs);
        if (uris.isEmpty()) {
            callback.run();
            if (!strictMode) {
                return;
            }
        }
        startLoading(uris, callback);
    }

    private synchronized void startLoading(List<URI> uris, NamedRunnable callback) {
        boolean strict = strictMode;
        requestCounter++;
        // Clearing both collections detaches any earlier load: its pending URIs and callback list
        // are gone, so only this load can complete.
        pendingUris.clear();
        callbacksById.clear();

        for (URI uri : uris) {
            // Already-loaded URIs are skipped; if all are loaded, nothing is pending and
            // completion fires at the end of this method.
            if (drawablesByUri.containsKey(uri) && !strict) {
                continue;
            }
            SdkLog.debug(TAG, strings[25] + uri);
            pendingUris.add(uri);
            String scheme = uri.getScheme();
            handled:
            {
                if (scheme.equals(strings[24])) {
                    // Without an activity tracker, the URI stays pending, nothing is requested for
                    // it and no warning is logged.
                    if (activityTracker == null) {
                        break handled;
                    }
                    // The id is recorded before the request goes out, so a reply arriving through
                    // onImageData is matched to this load.
                    requestIds.put(uri, requestCounter);
                    activityTracker.requestImage(uri);
                    if (!strict) {
                        break handled;
                    }
                }
                if (scheme.equals(strings[26]) || scheme.equals(strings[23])) {
                    // These two schemes are fetched by imageLoader in the background, tagged with
                    // the current id.
                    imageLoader.loadInBackground(uri, requestCounter);
                    if (!strict) {
                        break handled;
                    }
                }
                if (scheme.equals(strings[22])) {
                    // This scheme needs no fetch, so it is dropped from pending at once and never
                    // delays completion.
                    pendingUris.remove(uri);
                    if (!strict) {
                        break handled;
                    }
                }
                // Unrecognised schemes are only logged; the URI stays in pendingUris.
                SdkLog.warn(TAG, strings[21] + uri);
            }
            if (strict) {
                break;
            }
        }
        // The callback is registered after dispatch, but this method holds the instance lock, so
        // onBitmapLoaded cannot reach onRequestComplete first. Checking here also completes loads
        // with nothing pending, such as when every URI was already cached.
        callbacksById.put(requestCounter, new ArrayList<NamedRunnable>());
        callbacksById.get(requestCounter).add(callback);
        onRequestComplete(requestCounter);
    }

    /**
     * Ignores any id but the newest; when nothing is pending, a CompletionTask carrying the id is
     * posted to the TaskExecutor and memoryCache is notified.
     */
    private synchronized void onRequestComplete(int requestId) {
        if (requestId != requestCounter) {
            return;
        }
        if (pendingUris.isEmpty()) {
            executor.post(new CompletionTask(this, requestId));
            memoryCache.notifyLoaded();
        }
    }

    /**
     * Evicts the URI from memoryCache once it has a drawable, records both map directions and
     * clears it from pending. Completion is checked only when a caller such as onBitmapLoaded
     * follows with onRequestComplete.
     */
    private synchronized void cacheBitmap(URI uri, Bitmap bitmap) {
        BitmapDrawable bitmapDrawable = new BitmapDrawable(appContext.getResources(), bitmap);
        memoryCache.evict(uri);
        drawablesByUri.put(uri, bitmapDrawable);
        uriByDrawable.put(bitmapDrawable, uri);
        pendingUris.remove(uri);
    }

    final synchronized void onBitmapLoaded(URI uri, Bitmap bitmap, int requestId) {
        SdkLog.info(TAG, strings[9] + uri);
        cacheBitmap(uri, bitmap);
        onRequestComplete(requestId);
    }

    /**
     * Throws IOException unless the input starts with the expected prefix; otherwise it drops as
     * many leading characters as strings[6] is long and Base64-decodes the rest.
     */
    private byte[] decodeDataUri(String dataUri) throws IOException {
        if (!dataUri.startsWith(strings[7])) {
            throw new IOException(strings[8] + dataUri);
        } else {
            return Base64Codec.decode(dataUri.substring(strings[6].length()));
        }
    }

    /**
     * Both fields are read and the URI is parsed before memoryCache.store, so any JSON, decoding
     * or URI error leaves nothing stored; each error is logged as a warning.
     */
    public void onImageData(JSONObject data) {
        try {
            byte[] bytes = this.decodeDataUri(data.getString(strings[11]));
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            URI uri = new URI(data.getString(strings[13]));
            memoryCache.store(uri, bytes);
            // Only URIs sent through the activity tracker have an id; any other URI is stored in
            // memoryCache but not turned into a drawable.
            if (this.requestIds.containsKey(uri)) {
                this.onBitmapLoaded(uri, bitmap, this.requestIds.get(uri));
                if (!strictMode) {
                    return;
                }
            }
            SdkLog.info(TAG, strings[15] + uri);
        } catch (JSONException jsonException) {
            SdkLog.warn(TAG, strings[12], jsonException);
        } catch (IOException ioException) {
            SdkLog.warn(TAG, strings[14], ioException);
        } catch (URISyntaxException uriSyntaxException) {
            SdkLog.warn(TAG, strings[10], uriSyntaxException);
        }
    }

    @Override
    public void load(Feature feature, NamedRunnable callback) {
        List<ExperimentDefinition> featureConfigs = feature.collectTargets();
        this.loadAll(featureConfigs, callback);
    }

    /**
     * Reads each resolved URI from imageLoader's cache and stops at the first miss after logging
     * it, leaving later URIs unloaded. The callback runs on this thread either way, without
     * touching request ids or completion.
     */
    @Override
    public void loadFromCache(Feature variation, NamedRunnable callback) {
        boolean strict = strictMode;
        List<ExperimentDefinition> features = variation.collectTargets();
        List<URI> uris = resolveUris(features);
        for (URI uri : uris) {
            Bitmap bitmap = imageLoader.readCachedBitmap(uri);
            if (bitmap == null) {
                SdkLog.warn(TAG, String.format(strings[20], uri));
                if (!strict) {
                    break;
                }
            }
            cacheBitmap(uri, bitmap);
            if (strict) {
                break;
            }
        }

        callback.run();
    }

    public Observer createObserver() {
        return new ObserverImpl(this);
    }

    /**
     * True only if every resolved URI already has a drawable; an empty list gives true. Resolving
     * clears requestQueue as a side effect.
     */
    public synchronized boolean isCached(List<ExperimentDefinition> featureConfigs) {
        boolean strict = strictMode;
        List<URI> uris = resolveUris(featureConfigs);
        for (URI uri : uris) {
            if (!this.drawablesByUri.containsKey(uri)) {
                return false;
            }
            if (strict) {
                break;
            }
        }
        return true;
    }
}
