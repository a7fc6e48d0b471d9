/*
 * One sampler, made when the class loads, is shared by every call, and each call to current draws
 * a new sample from it.
 */
package com.apptimize;

// The sampled values of an evaluation made outside a config sync (the dashboard's test data): a fresh sample.
class SdkState {
    private static final Sampler sampler = ServiceFactory.createSampler();

    static ValueProvider current() {
        return sampler.sample();
    }
}
