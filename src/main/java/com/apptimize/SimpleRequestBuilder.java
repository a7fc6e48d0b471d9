/*
 * Concrete timed request builder; self() returns this, so the inherited setters chain with this
 * type.
 */
package com.apptimize;

class SimpleRequestBuilder extends TimedRequestBuilder<SimpleRequestBuilder> {
    protected SimpleRequestBuilder(RequestContext context) {
        super(context);
    }

    @Override
    protected SimpleRequestBuilder self() {
        return this;
    }
}
