/*
 * Each call to sample returns a new provider with its own map, so a key's value stays the same
 * within one provider and is drawn anew for the next provider. All providers draw from one shared
 * Random.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

// Samples a percentile (0 to 99) for each key that an evaluation asks for, the same for the key within one sample.
class DefaultSampler implements Sampler {
    private final Random random = new Random();

    @Override
    public ValueProvider sample() {
        final Map<String, Object> drawn = new HashMap<>();
        return new ValueProvider() {
            @Override
            public boolean contains(String key) {
                return true;
            }

            // Synchronized, so two threads that ask for the same new key get one value.
            // nextInt(100) gives a number from 0 to 99.
            @Override
            public synchronized Object getValue(String key) {
                Object value = drawn.get(key);
                if (value == null) {
                    value = random.nextInt(100);
                    drawn.put(key, value);
                }
                return value;
            }
        };
    }
}
