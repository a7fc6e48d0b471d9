/*
 * Builds the JSON body of a batch call: a single "items" list holding each item's string form.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

// The request that sends a batch of items at once.
class BatchRequest extends ApiRequest<BatchRequest, JSONObject> {
    private List<BatchItem> items;

    BatchRequest(RequestContext context) {
        super(context);
    }

    static BatchRequest create() {
        // The request context is named after this class.
        return new BatchRequest(new RequestContext(BatchRequest.class.getSimpleName()));
    }

    BatchRequest setItems(List<BatchItem> items) {
        this.items = items;
        return this;
    }

    @Override
    protected BatchRequest self() {
        return this;
    }

    @Override
    public JSONObject build() {
        List<String> texts = new ArrayList<>();
        // Without items, the body still has "items", as an empty list.
        if (items != null) {
            for (BatchItem item : items) {
                texts.add(String.valueOf(item));
            }
        }
        return new JSONObject(Collections.singletonMap("items", texts));
    }
}
