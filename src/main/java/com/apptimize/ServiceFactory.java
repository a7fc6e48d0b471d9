/*
 * Each createSampler call builds a new DefaultSampler; nothing is cached here.
 */
package com.apptimize;

public class ServiceFactory {
    public static Sampler createSampler() {
        return new DefaultSampler();
    }
}
