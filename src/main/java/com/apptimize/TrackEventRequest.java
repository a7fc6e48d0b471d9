/*
 * Fluent builder over NameRequestBuilder: the setters return this, self() gives the base class the
 * concrete type for chaining, and toJson adds source and attributes to the base JSON. create()
 * names its RequestContext after this class. A field left null is left out of the JSON, so an
 * event without a filter or attributes sends only the base fields.
 */
package com.apptimize;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// The request for an event from one of the library's event sources: its name, source and attributes.
class TrackEventRequest extends NameRequestBuilder<TrackEventRequest> {
    private EventFilter filter;
    private Map<String, Object> attributes;

    TrackEventRequest(RequestContext context) {
        super(context);
    }

    static TrackEventRequest create() {
        return new TrackEventRequest(new RequestContext(TrackEventRequest.class.getSimpleName()));
    }

    TrackEventRequest setFilter(EventFilter filter) {
        this.filter = filter;
        return this;
    }

    TrackEventRequest setAttributes(Map<String, Object> attributes) {
        this.attributes = attributes;
        return this;
    }

    EventFilter getFilter() {
        return filter;
    }

    @Override
    protected TrackEventRequest self() {
        return this;
    }

    @Override
    JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        if (filter != null) {
            // The filter's key, not the filter object, goes out under source.
            json.put("source", filter.getKey());
        }
        if (attributes != null) {
            json.put("attributes", JsonMapper.toJson(attributes));
        }
        return json;
    }
}
