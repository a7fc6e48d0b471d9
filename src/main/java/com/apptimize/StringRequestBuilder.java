/*
 * Fluent builder carrying one name for a StringRequest. setName returns self() for chaining, build
 * passes the builder itself to StringRequest, and the static getter exposes the name, which is
 * null until set.
 */
package com.apptimize;

public abstract class StringRequestBuilder<T extends StringRequestBuilder<T>> extends ApiRequest<T, StringRequest> {
    private String name;

    public StringRequestBuilder(RequestContext context) {
        super(context);
    }

    public T setName(String name) {
        this.name = name;
        return self();
    }

    @Override
    public StringRequest build() {
        return new StringRequest(this);
    }

    static String getName(StringRequestBuilder<?> builder) {
        return builder.name;
    }
}
