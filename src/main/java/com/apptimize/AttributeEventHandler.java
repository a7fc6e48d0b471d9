/*
 * Turns a hooked method call into a track event. Leading arguments are named by position from
 * attrKeys, an optional map argument just after them is merged in, and the result goes to the
 * bootstrap's event sink under a fixed event name and source filter.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

class AttributeEventHandler extends HookListener {

    final Bootstrap bootstrap;
    final String[] attrKeys;
    final String standardEventName;
    final EventFilter source;

    AttributeEventHandler(final Bootstrap bootstrap,
                          final String[] attrKeys,
                          final String standardEventName,
                          final EventFilter source) {
        this.bootstrap = bootstrap;
        this.attrKeys = attrKeys;
        this.standardEventName = standardEventName;
        this.source = source;
    }

    @Override
    public void invoke(final Method method, final Object target, final Object[] args) {
        final Map<String, Object> attributes = new HashMap<>();
        // The map is merged first, so positional values override equal keys. With two attrKeys,
        // args {a, b, map} puts the map at index 2.
        if (args.length > attrKeys.length && args[attrKeys.length] != null) {
            final Map<String, Object> argMap = (Map<String, Object>) args[attrKeys.length];
            attributes.putAll(argMap);
        }
        // Requires args to hold at least attrKeys.length entries; null arguments and null keys are
        // skipped.
        for (int i = 0; i < attrKeys.length; i += 1) {
            final Object arg = args[i];
            if (arg != null && attrKeys[i] != null) {
                attributes.put(attrKeys[i], arg);
            }
        }
        bootstrap.eventSink.sendTrackEvent(standardEventName, source, attributes);
    }
}
