/*
 * Visitor that gathers the names of visited entries into a set, guarded by a gate and a listener.
 * Both must be set through the static setters before visiting.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;

class NameCollector extends BaseVisitor {
    private Listener listener;
    private Gate gate;
    private final Set<String> names = new HashSet<String>();

    public NameCollector() {
    }

    @Override
    public boolean visitEntry(TestDefinition entry) {
        // Once the gate has decided, a closed gate skips the entry, and an open one adds the name
        // and stops there while ControlFlags.active is off. Otherwise, or with active on, the name
        // is added only while the listener is inactive. The set ignores repeated names.
        if(this.gate.isDecided()) {
            if(!this.gate.isOpen()) {
                return true;
            }
            this.names.add(entry.getName());
            if(!ControlFlags.active) {
                return true;
            }
        }
        if(this.listener.isActive()) return true;
        this.names.add(entry.getName());
        return true;
    }

    static Gate setGate(NameCollector collector, Gate gate) {
        collector.gate = gate;
        return gate;
    }

    static Listener setListener(NameCollector collector, Listener listener) {
        collector.listener = listener;
        return listener;
    }

    static Set getNames(NameCollector collector) {
        return collector.names;
    }
}
