/*
 * Fluent builder carrying one name for a NamedRequest. setName returns self() for chaining, build
 * passes the builder itself to NamedRequest, and the static getter exposes the name, which is null
 * until set.
 */
package com.apptimize;

public abstract class NameRequestBuilder<T extends NameRequestBuilder<T>> extends ApiRequest<T, NamedRequest> {
    private String name;

    public NameRequestBuilder(RequestContext context) {
        super(context);
    }

    public T setName(String name) {
        this.name = name;
        return self();
    }

    @Override
    public NamedRequest build() {
        return new NamedRequest(this);
    }

    static String getName(NameRequestBuilder<?> builder) {
        return builder.name;
    }
}
