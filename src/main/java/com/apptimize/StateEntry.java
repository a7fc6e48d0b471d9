/*
 * Pairs a StateListDrawable with the entries built for its states, alongside the DrawableInfo held
 * by DrawableEntry.
 */
package com.apptimize;

import android.graphics.drawable.StateListDrawable;

import java.util.List;

// A drawable that changes with the view's state, with the entries of its states.
public class StateEntry extends DrawableEntry {
    final StateListDrawable drawable;
    /**
     * The entries given for the drawable's states, kept as the same list.
     */
    final List<DrawableEntry> states;

    public StateEntry(DrawableInfo info, StateListDrawable drawable, List<DrawableEntry> states) {
        super(info);
        this.drawable = drawable;
        this.states = states;
    }
}
