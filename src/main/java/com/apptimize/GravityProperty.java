/*
 * Base for TextView gravity properties, with shared instances for the horizontal and vertical
 * axes.
 */
package com.apptimize;

import android.widget.TextView;

public abstract class GravityProperty implements ViewProperty<Integer, TextView> {

    /**
     * Replaces only the bits in mask. With current 0x13, gravity 0x05 and mask 0x0F: 0x13 & ~0x0F
     * gives 0x10, then OR 0x05 gives 0x15.
     */
    final static void setGravityBits(TextView view, int gravity, int mask) {
        gravity &= mask;
        int flags = view.getGravity() & ~mask;
        flags |= gravity;
        view.setGravity(flags);
    }

    final public static GravityProperty HORIZONTAL = new HorizontalGravityProperty();
    final public static GravityProperty VERTICAL = new VerticalGravityProperty();
}
