/*
 * Has one method, so any lambda returning a ValueProvider can serve as a Sampler.
 */
package com.apptimize;

// Draws the sampled values that one evaluation of a config sees.
public interface Sampler {
    ValueProvider sample();
}
