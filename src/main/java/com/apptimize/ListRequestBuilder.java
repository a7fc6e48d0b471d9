/*
 * Fluent builder for a ListRequest that holds a limit, a set of ids and a list of device events.
 * Each setter stores its value by reference and returns self(), so calls chain in the subclass
 * type. Before being set, the limit is 0 and the collections are null. build hands the builder
 * itself to ListRequest, and the static getters give package code read access to the private
 * fields.
 */
package com.apptimize;

import java.util.List;
import java.util.Set;

public abstract class ListRequestBuilder<T extends ListRequestBuilder<T>> extends ApiRequest<T, ListRequest> {
    private int limit;
    private Set<Long> ids;
    private List<DeviceEvent> items;

    public ListRequestBuilder(RequestContext context) {
        super(context);
    }

    public T setLimit(int limit) {
        this.limit = limit;
        return self();
    }

    public T setIds(Set<Long> ids) {
        this.ids = ids;
        return self();
    }

    public T setItems(List<DeviceEvent> items) {
        this.items = items;
        return self();
    }

    @Override
    public ListRequest build() {
        return new ListRequest(this);
    }

    static int getLimit(ListRequestBuilder<?> builder) {
        return builder.limit;
    }

    static Set<Long> getIds(ListRequestBuilder<?> builder) {
        return builder.ids;
    }

    static List<DeviceEvent> getItems(ListRequestBuilder<?> builder) {
        return builder.items;
    }
}
