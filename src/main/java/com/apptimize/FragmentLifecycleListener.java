/*
 * Callbacks for a fragment's lifecycle. The fragment comes as a plain Object target, with the view
 * or activity for the events that have one.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

public interface FragmentLifecycleListener {

    void attach(Object target);

    void detach(Object target);

    void destroy(Object target);

    void attachView(Object target, View view);

    void attachActivity(Object target, Activity activity);
    
}
