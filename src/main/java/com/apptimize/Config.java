/*
 * An immutable value that holds an applied config's optional times, name and tag lists, extra
 * parameters and key lists. The times are boxed Longs, so null can mean unset. defaults() builds
 * the starting instance.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;
import java.util.Map;

// What an applied config asks of the library beside its tests: times, lists of names and tags, and the extra
// parameters its enabled groups' triggers add; a null field leaves the earlier value when configs are merged.
class Config {
    final Long startTime;
    final Long endTime;
    final Long lastUpdated;
    final Long lastSynced;
    final List<String> includeList;
    final List<String> excludeList;
    final List<String> allowedTags;
    final List<String> blockedTags;
    final Map<String, String> extraParams;
    final List<String> pendingKeys;
    final List<String> requiredKeys;

    /**
     * The lists and the map are stored as given, without copies, so a caller that changes them
     * later also changes this Config.
     */
    Config(Long startTime, Long endTime, Long lastUpdated, Long lastSynced, List<String> includeList,
           List<String> excludeList, List<String> allowedTags, List<String> blockedTags,
           Map<String, String> extraParams, List<String> pendingKeys, List<String> requiredKeys) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.lastUpdated = lastUpdated;
        this.lastSynced = lastSynced;
        this.includeList = includeList;
        this.excludeList = excludeList;
        this.allowedTags = allowedTags;
        this.blockedTags = blockedTags;
        this.extraParams = extraParams;
        this.pendingKeys = pendingKeys;
        this.requiredKeys = requiredKeys;
    }

    // No times, empty lists and no extra parameters.
    static Config defaults() {
        // One empty list serves all six list fields. Collections.emptyList rejects adds, so
        // consumers must not modify these lists.
        List<String> none = Collections.emptyList();
        return new Config(null, null, null, null, none, none, none, none,
                Collections.<String, String>emptyMap(), none, none);
    }
}
