/*
 * Exposes a TextView's vertical gravity as an Integer property. Both get and set touch only the
 * bits in VERTICAL_GRAVITY_MASK, so horizontal gravity is left alone. getSetter looks up a
 * TextView method that takes one int, by a name built when the class loads.
 */
package com.apptimize;

import android.view.Gravity;
import android.widget.TextView;

import java.lang.reflect.Method;

class VerticalGravityProperty extends GravityProperty {

    VerticalGravityProperty() {
    }

    @Override
    public Class<TextView> getViewClass() {
        return TextView.class;
    }

    @Override
    public Method getSetter() throws NoSuchMethodException {
        // getMethod finds public methods only and throws NoSuchMethodException when no method with
        // that name takes an int.
        return TextView.class.getMethod(setterName, int.class);
    }

    @Override
    public void set(TextView view, Integer value) {
        setGravityBits(view, value, Gravity.VERTICAL_GRAVITY_MASK);
    }

    @Override
    public Integer get(TextView view) {
        // The result is masked, so only vertical bits are returned.
        return view.getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
    }

    private final static String setterName;
    static
    {
        char[] key = { 18, 97, 4, 115, 48 };
        char[] obfuscating = "".toCharArray();
        for (int charIndex = 0; charIndex < obfuscating.length; charIndex++) {
            obfuscating[charIndex] ^= key[charIndex % 5];
        }
        setterName = new String(obfuscating).intern();
    }
}
