/*
 * Assembles a Config from a starting Config whose eleven fields it copies. Callers can then
 * override fields with another Config's non-null values and add one entry to the extra-parameter
 * map, and build passes all fields to a new Config. create starts from Config.defaults(). merge
 * and withParam return the builder itself so calls chain, and build does not reset any field, so
 * one builder can produce several Configs.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigBuilder {
    private Long startTime;
    private Long endTime;
    private Long lastUpdated;
    private Long lastSynced;

    private List<String> includeList;
    private List<String> excludeList;
    private List<String> allowedTags;
    private List<String> blockedTags;
    private Map<String, String> extraParams;
    private List<String> pendingKeys;
    private List<String> requiredKeys;

    /**
     * The one map key that withParam writes under, decoded once when the class loads.
     */
    private static final String paramKey;

    static {
        paramKey = decode("");
    }

    // Literals are stored XOR-ed with a five-value key
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            final int key;
            switch (index % 5) {
                case 0: key = 13; break;
                case 1: key = 109; break;
                case 2: key = 56; break;
                case 3: key = 34; break;
                default: key = 86; break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }

    /**
     * Copies references only, so the lists and the map stay shared with the source Config until a
     * later call replaces them.
     */
    public ConfigBuilder(final Config config) {
        startTime = config.startTime;
        endTime = config.endTime;
        lastUpdated = config.lastUpdated;
        lastSynced = config.lastSynced;

        includeList = config.includeList;
        excludeList = config.excludeList;
        allowedTags = config.allowedTags;
        blockedTags = config.blockedTags;
        extraParams = config.extraParams;
        pendingKeys = config.pendingKeys;
        requiredKeys = config.requiredKeys;
    }

    public static ConfigBuilder create() {
        return new ConfigBuilder(Config.defaults());
    }

    /**
     * Later merges win field by field, and a null field in other never clears a value, so merging
     * a Config with only endTime set changes endTime alone.
     */
    public ConfigBuilder merge(final Config other) {
        if (other == null) return this;

        if (other.startTime != null) startTime = other.startTime;
        if (other.endTime != null) endTime = other.endTime;
        if (other.lastUpdated != null) lastUpdated = other.lastUpdated;
        if (other.lastSynced != null) lastSynced = other.lastSynced;

        if (other.includeList != null) includeList = other.includeList;
        if (other.excludeList != null) excludeList = other.excludeList;
        if (other.allowedTags != null) allowedTags = other.allowedTags;
        if (other.blockedTags != null) blockedTags = other.blockedTags;
        if (other.extraParams != null) extraParams = other.extraParams;
        if (other.pendingKeys != null) pendingKeys = other.pendingKeys;
        if (other.requiredKeys != null) requiredKeys = other.requiredKeys;

        return this;
    }

    public ConfigBuilder withParam(final String param) {
        if (param != null) {
            // Copies before putting so that a map shared with another Config is not altered.
            // extraParams must not be null here, since HashMap's copy constructor throws on null;
            // a second call replaces the earlier value under the same key.
            final Map<String, String> copy = new HashMap<>(extraParams);
            copy.put(paramKey, param);
            extraParams = copy;
        }
        return this;
    }

    public Config build() {
        return new Config(startTime, endTime, lastUpdated, lastSynced, includeList, excludeList, allowedTags, blockedTags, extraParams, pendingKeys, requiredKeys);
    }
}
