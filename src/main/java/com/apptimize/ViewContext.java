/*
 * Holder whose three final fields are set once; the originals map is kept as passed, not copied,
 * so later changes to it by the caller show through the context.
 */
package com.apptimize;

import android.view.View;

import java.util.Map;

// The view a path step is matched for, with the editor's properties and the original values of those it changed.
public class ViewContext implements MatchContext {
    final HookRegistry registry;
    final View view;
    final Map<BoundProperty<?, ?, ?>, Object> originals;

    public ViewContext(HookRegistry registry, View view, Map<BoundProperty<?, ?, ?>, Object> originals) {
        this.registry = registry;
        this.view = view;
        this.originals = originals;
    }
}
