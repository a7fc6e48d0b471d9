/*
 * Exercises the pieces that view changes are built from: the two gravity axes of a TextView, and
 * properties bound to their methods through MethodRef. It also covers converters between JSON,
 * numbers and color entries, and the wrapping of drawables into entries. JsonDrawableConverter is
 * tested with an inline DrawableStore whose load answer the test swaps between calls.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// View changes and images rest on these: the gravity properties, the converters and the drawable kinds.
@RunWith(RobolectricTestRunner.class)
public class ViewPropertiesTest {

    @Test
    public void gravityAxesKeepEachOtherAndTheirSetterNameIsEmpty() throws Exception {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        view.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        // Setting the horizontal axis replaces LEFT with RIGHT and keeps BOTTOM.
        GravityProperty.HORIZONTAL.set(view, Gravity.RIGHT);
        assertEquals(Gravity.RIGHT | Gravity.BOTTOM, view.getGravity());
        // The vertical axis reads back BOTTOM alone, without the horizontal bits.
        assertEquals(Integer.valueOf(Gravity.BOTTOM), GravityProperty.VERTICAL.get(view));
        for (GravityProperty axis : new GravityProperty[] {GravityProperty.HORIZONTAL, GravityProperty.VERTICAL}) {
            try {
                // getSetter looks the setter up by its name and throws for each axis.
                axis.getSetter();
                fail();
            } catch (NoSuchMethodException expected) {
                // the setter's name is an empty string
            }
        }
        try {
            new PaddingLeftProperty(View.class, Number.class, "");
            fail();
        } catch (NoSuchMethodException expected) {
            // setPadding is looked up under an empty name
        }
    }

    @Test
    public void boundPropertiesSetAndReadThroughTheirMethods() throws Exception {
        // The horizontal style gives a bar whose progress can be set and read.
        ProgressBar bar = new ProgressBar(RuntimeEnvironment.getApplication(), null,
                android.R.attr.progressBarStyleHorizontal);
        BoundProperty<ProgressBar, ?, Integer> progress = BoundProperty.create("progress",
                HookType.INTEGER, new NumberConverter(), MethodRef.of(ProgressBar.class, int.class, "setProgress"));
        // 40.0 arrives as a double; the bar ends up at progress 40.
        progress.setValue(bar, 40.0);
        assertEquals(40, bar.getProgress());
        // Reading back through the property gives the same 40.
        assertEquals(40, progress.getValue(bar));
        try {
            // A string is refused with JSONException, even one holding digits.
            progress.setValue(bar, "40");
            fail();
        } catch (JSONException expected) {
            // not a number
        }
        // The widgets' own properties name their methods with empty strings: nothing to call.
        BoundProperty<ProgressBar, ?, Integer> unnamed = BoundProperty.create("", HookType.INTEGER,
                new NumberConverter(), MethodRef.of(ProgressBar.class, int.class, ""));
        try {
            // The failed method lookup surfaces as StaleViewException, with the
            // NoSuchMethodException as its cause.
            unnamed.getValue(bar);
            fail();
        } catch (StaleViewException expected) {
            assertTrue(expected.getCause() instanceof NoSuchMethodException);
        }
    }

    @Test
    public void convertersAndDrawableKinds() throws Exception {
        // Composes a JSON integer converter and a number converter into one Converter from Number
        // to ColorEntry.
        Converter<Number, ColorEntry> color = ComposedConverter.compose(new JsonIntegerConverter(), new NumberConverter());
        // Forward turns the double form of RED into a ColorEntry holding RED.
        assertEquals(Color.RED, color.forward(Double.valueOf(Color.RED)).getColor());
        // Backward gives the same color value back.
        assertEquals(Color.RED, color.backward(new ColorEntry(null, Color.RED)));
        assertSame(Number.class, color.getSourceType());
        assertSame(ColorEntry.class, color.getTargetType());

        // A null drawable becomes an EmptyDrawable rather than failing.
        assertTrue(DrawableConverter.wrapDrawable(null) instanceof EmptyDrawable);
        assertEquals(Color.BLUE, ((ColorEntry) DrawableConverter.wrapDrawable(new ColorDrawable(Color.BLUE))).getColor());
        try {
            // A GradientDrawable is no supported kind; the catch takes any Exception and then
            // checks that it is an UnsupportedDrawable.
            DrawableConverter.wrapDrawable(new GradientDrawable());
            fail();
        } catch (Exception expected) {
            assertTrue(expected instanceof UnsupportedDrawable);
        }

        // The converter reads its URI under an empty key; the store gives a bitmap, nothing, or another kind.
        Resources res = RuntimeEnvironment.getApplication().getResources();
        BitmapDrawable bitmap = new BitmapDrawable(res, Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        // A one-element array lets the anonymous store read a drawable that the test changes
        // later.
        Drawable[] found = {bitmap};
        // toUri always answers the same URI and storeDrawable keeps nothing, so only
        // loadDrawable's answer varies.
        JsonDrawableConverter images = new JsonDrawableConverter(new DrawableStore() {
            public Resources getResources() { return res; }
            public URI toUri(Drawable drawable) { return URI.create("file:/a.png"); }
            public Drawable loadDrawable(URI uri) { return found[0]; }
            public void storeDrawable(Drawable drawable) { }
        });
        JSONObject json = new JSONObject().put("", "file:/a.png");
        // The loaded BitmapDrawable itself is wrapped, so the same instance comes back.
        assertSame(bitmap, images.forward(json).getBitmap());
        // Backward writes the store's URI for the drawable under the empty key.
        assertEquals("file:/a.png", images.backward(new BitmapEntry(null, bitmap)).getString(""));
        // Neither null nor a ColorDrawable is a bitmap, so forward refuses both.
        for (Drawable other : new Drawable[] {null, new ColorDrawable(Color.BLUE)}) {
            found[0] = other;
            try {
                images.forward(json);
                fail();
            } catch (StaleViewException expected) {
                // no bitmap at that URI
            }
        }
        try {
            // With no "" key there is no URI to read.
            images.forward(new JSONObject());
            fail();
        } catch (JSONException expected) {
            // no URI
        }
    }
}
