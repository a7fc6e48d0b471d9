/*
 * Properties are kept in the order added, and every lookup scans them in that order. register
 * hooks only the properties present when it runs, so they must be added first. Setter calls reach
 * a node only after setFactory.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// The view properties the visual editor can change, as the bindings of each kind of widget register them: finds
// them for a view, describes a view's values to the dashboard, and hooks their setters when the hook engine runs.
public class HookRegistry {
    private static final String TAG = HookRegistry.class.getSimpleName();

    private final List<BoundProperty<?, ?, ?>> properties = new ArrayList<>();
    /**
     * Null until setFactory; while it is null, onSetterCalled ignores every call.
     */
    private NodeFactory factory;

    public void add(BoundProperty<?, ?, ?> property) {
        properties.add(property);
    }

    public void setFactory(NodeFactory factory) {
        this.factory = factory;
    }

    // Has the hook engine call the listener whenever one of the properties' setters runs.
    public void register(SetterHookListener listener) {
        for (BoundProperty<?, ?, ?> property : properties) {
            // A property with no setter is logged and skipped; the others are still hooked.
            try {
                ApptimizeBootstrap.addListenerIfAbsent(property.getSetter(), listener);
            } catch (NoSuchMethodException e) {
                Logger.warn(TAG, "No setter to hook for " + property.getName(), e);
            }
        }
    }

    // A hooked setter ran on a view: the node of that view hears which of its properties changed.
    void onSetterCalled(Method method, Object target) {
        // Setter calls on non-views, or before a factory exists, are dropped without a log.
        if (!(target instanceof View) || factory == null) {
            return;
        }
        View view = (View) target;
        ScanResult node = factory.findNode(view);
        if (node == null) {
            return;
        }
        // Every matching property is reported, not just the first. HorizontalGravityProperty
        // returns VERTICAL's setter, so one gravity call can match both gravity properties.
        for (BoundProperty<?, ?, ?> property : properties) {
            try {
                // appliesTo is checked first, so getSetter runs only for properties of this view's
                // kind.
                if (property.appliesTo(view) && property.getSetter().equals(method)) {
                    node.onMethodCalled(property, method);
                }
            } catch (NoSuchMethodException e) {
                // not this property
            }
        }
    }

    // The view's properties with their values, under the keys a node reads them by.
    public JSONArray describeProperties(View view) {
        JSONArray described = new JSONArray();
        for (BoundProperty<?, ?, ?> property : properties) {
            if (!property.appliesTo(view)) {
                continue;
            }
            try {
                Object value = property.getValue(view);
                described.put(new JSONObject()
                        .put(ViewBindingNode.STRINGS[21], property.getName())
                        .put(ViewBindingNode.STRINGS[23], value == null ? JSONObject.NULL : value));
            } catch (JSONException | StaleViewException e) {
                // An unreadable property is logged and left out; the others are still described.
                Logger.log(TAG, "Can't read " + property.getName() + ": " + e);
            }
        }
        return described;
    }

    /**
     * Returns the first property, in the order added, that fits the view and has the name; null if
     * none does.
     */
    public BoundProperty<?, ?, ?> findProperty(View view, String name) {
        for (BoundProperty<?, ?, ?> property : properties) {
            if (property.appliesTo(view) && property.getName().equals(name)) {
                return property;
            }
        }
        return null;
    }
}
