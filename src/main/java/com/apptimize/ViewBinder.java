/*
 * Callbacks that attach a PopupView to its inflated View and later detach it.
 */
package com.apptimize;

import android.view.View;

public interface ViewBinder {

    void bindView(PopupView popupView, View inflatedView);

    void unbindView(PopupView popupView);

}
