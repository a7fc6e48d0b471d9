/*
 * Fluent builder for a TimedRequest with start and end times as longs, both 0 until set. The
 * setters return self() for chaining, build passes the builder to TimedRequest, and the static
 * getters expose the two values. Nothing here checks that start comes before end.
 */
package com.apptimize;

public abstract class TimedRequestBuilder<T extends TimedRequestBuilder<T>> extends ApiRequest<T, TimedRequest> {
    private long startTime;
    private long endTime;

    public TimedRequestBuilder(RequestContext context) {
        super(context);
    }

    public T setStartTime(long startTime) {
        this.startTime = startTime;
        return self();
    }

    public T setEndTime(long endTime) {
        this.endTime = endTime;
        return self();
    }

    @Override
    public TimedRequest build() {
        return new TimedRequest(this);
    }

    static long getStartTime(TimedRequestBuilder<?> builder) {
        return builder.startTime;
    }

    static long getEndTime(TimedRequestBuilder<?> builder) {
        return builder.endTime;
    }
}
