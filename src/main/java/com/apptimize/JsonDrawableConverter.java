/*
 * Converts between JSON objects and bitmap entries for the Converter interface, using a
 * DrawableStore to turn drawables into URIs and back. backward serialises a bitmap drawable
 * together with its source, the screen density and its URI; forward reads a URI, loads the
 * drawable and accepts only bitmap drawables. JSON field names and error messages come from a
 * static table filled by decode when the class loads.
 */
package com.apptimize;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonDrawableConverter implements Converter<JSONObject, BitmapEntry> {

    private static final String TAG = JsonDrawableConverter.class.getSimpleName();

    /**
     * Supplies the resources for the density value and maps drawables to URIs and back; it is set
     * once in the constructor.
     */
    private DrawableStore drawableStore;

    public JsonDrawableConverter(DrawableStore drawableStore) {
        this.drawableStore = drawableStore;
    }

    @Override
    public JSONObject backward(BitmapEntry bitmapEntry) throws JSONException {
        BitmapDrawable drawable = bitmapEntry.getBitmap();
        JSONObject json = new JSONObject();
        // The bitmap is wrapped in a BitmapSource that also holds this converter, rather than
        // being put in the object directly.
        json.put(keys[1], new BitmapSource(this, drawable));
        json.put(keys[2], drawableStore.getResources().getDisplayMetrics().density);
        try {
            // The URI is written last and inside the try, so a URISyntaxException comes out as a
            // JSONException that does not carry the original cause.
            json.put(keys[0], drawableStore.toUri(drawable).toString());
            return json;
        } catch (URISyntaxException e) {
            throw new JSONException(keys[3]);
        }
    }

    @Override
    public BitmapEntry forward(JSONObject json) throws JSONException {
        try {
            String encodedUri = json.getString(keys[5]);
            URI uri = new URI(encodedUri);
            Drawable drawable = drawableStore.loadDrawable(uri);
            // Only a BitmapDrawable produces an entry, and the entry's first constructor argument
            // is left null.
            if (drawable instanceof BitmapDrawable) {
                return new BitmapEntry(null, (BitmapDrawable) drawable);
            }
            // A missing drawable and a drawable of another type both end in StaleViewException;
            // the second message also names the drawable that was found.
            if (drawable == null) {
                throw rethrow(new StaleViewException(keys[6] + uri));
            } else {
                throw rethrow(new StaleViewException(keys[7] + uri + keys[8] + drawable));
            }
        } catch (URISyntaxException e) {
            throw new JSONException(keys[4]);
        }
    }

    @Override
    public Class<JSONObject> getSourceType() {
        return JSONObject.class;
    }

    @Override
    public Class<BitmapEntry> getTargetType() {
        return BitmapEntry.class;
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // At call sites T is inferred as an unchecked type, so the cast is never checked and the
        // original exception escapes unchanged. The RuntimeException return type lets callers
        // write throw rethrow(...), so the compiler treats that branch as ending.
        throw (T) thrown;
    }

    /**
     * Table of field names and messages, read by fixed index and filled once in the static block
     * below.
     */
    private static final String[] keys;

    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", ""
        };
        String[] keys2 = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            keys2[i] = decode(encoded[i]);
        }
        keys = keys2;
    }

    // Lookup keys are stored XOR-encoded
    private static String decode(String encoded) {
        // Each character is XORed with a key chosen by its index modulo 5, so the key sequence
        // repeats every five characters; for example, index 6 gives 6 % 5 = 1 and key 42.
        // Interning the result lets equal names share one String instance.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 69;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 19;
                    break;
                default:
                    key = 121;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
