package com.apptimize;

public class ServiceFactory {
    public static Sampler createSampler() {
        Sampler sampler = new DefaultSampler();

        return sampler;
    }
}
