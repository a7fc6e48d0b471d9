/*
 * Builds the JSON from the builder's values at construction: fields gathers limit, ids and events
 * into a map that JSONObject's map constructor copies. create starts a Builder with a request
 * context named after this class. Builder.self returns the builder itself, so setters chained from
 * ListRequestBuilder keep the concrete type.
 */
package com.apptimize;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

// The fields of a request built by a ListRequestBuilder: a limit, event ids and device events.
public class ListRequest extends JSONObject {
    ListRequest(ListRequestBuilder<?> builder) {
        super(fields(builder));
    }

    static Builder create() {
        return new Builder(new RequestContext(ListRequest.class.getSimpleName()));
    }

    private static Map<String, Object> fields(ListRequestBuilder<?> builder) {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("limit", ListRequestBuilder.getLimit(builder));
        fields.put("ids", ListRequestBuilder.getIds(builder));
        fields.put("events", ListRequestBuilder.getItems(builder));
        return fields;
    }

    static class Builder extends ListRequestBuilder<Builder> {
        Builder(RequestContext context) {
            super(context);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
