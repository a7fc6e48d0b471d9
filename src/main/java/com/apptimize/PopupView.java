/*
 * Holds the popup object and only hands it back; it keeps no other state.
 */
package com.apptimize;

// A popup (a dialog or popup window) that the visual editor tracks beside the activity it shows over.
public class PopupView {
    private final Object target;

    public PopupView(Object target) {
        this.target = target;
    }

    public Object getTarget() {
        return target;
    }
}
