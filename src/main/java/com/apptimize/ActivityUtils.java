/*
 * Static helpers for view work on an activity: the window position of a view's parent, the
 * resource entry name of a view's id, and the activity's decor view as the root of its tree.
 */
package com.apptimize;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.View;
import android.view.ViewParent;

// Small helpers on an activity's views.
class ActivityUtils {

    // Where the view's parent sits in its window: add it to the view's own left and top.
    static Point getOffset(View view) {
        ViewParent parent = view.getParent();
        // A parent that isn't a View, as above the root of the tree, gives (0, 0).
        if (!(parent instanceof View)) {
            return new Point(0, 0);
        }
        int[] location = new int[2];
        ((View) parent).getLocationInWindow(location);
        return new Point(location[0], location[1]);
    }

    // The name of the view's id, or null where it has none.
    static String describe(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    static View getRootView(Activity activity) {
        return activity.getWindow().getDecorView();
    }
}
