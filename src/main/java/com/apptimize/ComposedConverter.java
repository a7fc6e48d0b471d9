/*
 * Chains two converters into one from R to T through an intermediate type S. Forward runs the
 * before converter and then the after one, and backward undoes the two in reverse.
 */
package com.apptimize;

import org.json.JSONException;

public class ComposedConverter<R, S, T> implements Converter<R, T> {
    private Converter<S, T> after;
    private Converter<R, S> before;

    private ComposedConverter(Converter<S, T> after, Converter<R, S> before) {
        this.after = after;
        this.before = before;
    }

    public static <R, S, T> ComposedConverter<R, S, T> compose(Converter<S, T> after, Converter<R, S> before) {
        return new ComposedConverter<>(after, before);
    }

    @Override
    public T forward(R r) throws JSONException {
        // Order matters here: before turns R into S, and after then turns that S into T. A
        // JSONException from either stage propagates to the caller.
        return this.after.forward(this.before.forward(r));
    }

    @Override
    public R backward(T t) throws JSONException {
        // This mirrors forward in reverse: after.backward first yields an S, and before.backward
        // then turns it back into an R.
        return this.before.backward(this.after.backward(t));
    }

    @Override
    public Class<R> getSourceType() {
        // The source type comes from the first stage and the target type from the last, matching
        // the forward direction.
        return this.before.getSourceType();
    }

    @Override
    public Class<? extends T> getTargetType() {
        return this.after.getTargetType();
    }

}
