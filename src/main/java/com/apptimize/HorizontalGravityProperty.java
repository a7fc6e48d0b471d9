/*
 * Reads and writes only the horizontal bits of a TextView's gravity, leaving the vertical bits to
 * the other gravity property.
 */
package com.apptimize;

import android.view.Gravity;
import android.widget.TextView;

import java.lang.reflect.Method;

// The horizontal axis of a TextView's gravity; the vertical axis's twin, with the same setter.
class HorizontalGravityProperty extends GravityProperty {

    @Override
    public Class<TextView> getViewClass() {
        return TextView.class;
    }

    @Override
    public Method getSetter() throws NoSuchMethodException {
        // Returns the same Method as VERTICAL, so one hooked gravity call is matched to both
        // properties.
        return VERTICAL.getSetter();
    }

    @Override
    public void set(TextView view, Integer value) {
        setGravityBits(view, value, Gravity.HORIZONTAL_GRAVITY_MASK);
    }

    @Override
    public Integer get(TextView view) {
        // Gravity.CENTER is 0x11; masked with 0x07 it reads 0x01, which is CENTER_HORIZONTAL.
        return view.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
    }
}
