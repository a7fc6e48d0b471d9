/*
 * Visitor that appends the JSON text of each forwarded trigger to the config builder as a
 * parameter while its enabled switch reads true. The enabled field starts null, so setEnabled has
 * to run before the first event arrives.
 */
package com.apptimize;

class EventForwarder extends BaseVisitor {
    private Switch enabled;
    private final ConfigBuilder configBuilder;

    public EventForwarder(ConfigBuilder configBuilder) {
        this.configBuilder = configBuilder;
    }

    @Override
    public boolean forwardEvent(Trigger event) {
        if (this.enabled.get().booleanValue()) {
            this.configBuilder.withParam(event.toJson().toString());
        }
        // This returns true whether or not the event was recorded.
        return true;
    }

    static Switch setEnabled(EventForwarder forwarder, Switch enabled) {
        forwarder.enabled = enabled;
        return enabled;
    }
}
