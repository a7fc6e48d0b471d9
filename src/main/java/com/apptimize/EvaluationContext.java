/*
 * An immutable holder. The public constructor starts with no attributes, a provider that holds no
 * key, and version -1. withAttributes, withSample and withVersion each return a new context that
 * differs in one field, leaving the receiver as it was. The maps are stored as given, not copied,
 * so later changes a caller makes to them show through the getters.
 */
package com.apptimize;

import java.util.Collections;
import java.util.Map;

// What targeting conditions are evaluated against: the user's id and properties, the URL templates of named
// properties with their arguments, and per evaluation the fetched attributes, the sampled values and the config version.
public class EvaluationContext {
    /**
     * Shared provider for contexts without a sample. It holds no key and answers null for every
     * lookup, so evaluation never has to check for a null provider.
     */
    private static final ValueProvider noValues = new ValueProvider() {
        @Override
        public boolean contains(String key) {
            return false;
        }

        @Override
        public Object getValue(String key) {
            return null;
        }
    };

    private final int userId;
    private final Map<String, Object> properties;
    private final Map<String, Object> customProperties;
    private final Map<String, ?> urlTemplates;
    private final Map<String, Object> arguments;
    private final Map<String, Object> attributes;
    private final ValueProvider sample;
    private final int version;

    public EvaluationContext(int userId, Map<String, Object> properties, Map<String, Object> customProperties,
                             Map<String, ?> urlTemplates, Map<String, Object> arguments) {
        // Attributes start empty and the version starts at -1 until withVersion sets one.
        this(userId, properties, customProperties, urlTemplates, arguments,
                Collections.<String, Object>emptyMap(), noValues, -1);
    }

    EvaluationContext(int userId, Map<String, Object> properties, Map<String, Object> customProperties,
                              Map<String, ?> urlTemplates, Map<String, Object> arguments,
                              Map<String, Object> attributes, ValueProvider sample, int version) {
        this.userId = userId;
        this.properties = properties;
        this.customProperties = customProperties;
        this.urlTemplates = urlTemplates;
        this.arguments = arguments;
        this.attributes = attributes;
        this.sample = sample;
        this.version = version;
    }

    /**
     * Calls chain: ctx.withAttributes(a).withVersion(3) builds two new contexts, while ctx itself
     * keeps its empty attributes and -1.
     */
    public EvaluationContext withAttributes(Map<String, Object> attributes) {
        return new EvaluationContext(userId, properties, customProperties, urlTemplates, arguments, attributes, sample, version);
    }

    public EvaluationContext withSample(ValueProvider sample) {
        return new EvaluationContext(userId, properties, customProperties, urlTemplates, arguments, attributes, sample, version);
    }

    public EvaluationContext withVersion(int version) {
        return new EvaluationContext(userId, properties, customProperties, urlTemplates, arguments, attributes, sample, version);
    }

    public int getUserId() {
        return userId;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public Map<String, Object> getCustomProperties() {
        return customProperties;
    }

    public Map<String, ?> getUrlTemplates() {
        return urlTemplates;
    }

    public Map<String, Object> getArguments() {
        return arguments;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    /**
     * Returns the sample set by withSample, or the shared empty provider when none was set.
     */
    public ValueProvider getValueProvider() {
        return sample;
    }
}
