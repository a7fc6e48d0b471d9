/*
 * Declares the abstract shape every config shares, plus one static factory that picks a parser by
 * the stored version number.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// A config variant as a whole: written back as JSON, with the view-change definitions it targets, a limit and tags.
public abstract class Feature {
    public abstract JSONObject toJson() throws JSONException;

    public abstract List<ExperimentDefinition> collectTargets();

    public abstract int getLimit();

    public abstract List<String> getTags();

    // A config's version: a config of a lower version does not replace one of a higher.
    public abstract int getVersion();

    private static final String VERSION = "";

    // A stored config: a feature rule when its version is the rule format's, else a config as the server sends it.
    public static Feature fromJson(JSONObject json, SdkContext context) throws JSONException, ApptimizeException {
        // optInt gives 0 when the key is missing or not a number, so an unversioned config goes to
        // ResponseParser. Only exactly 3 takes the rule path; a stored 2 or 4 also goes to
        // ResponseParser.
        if (json.optInt(VERSION) == 3) {
            return FeatureRule.fromJson(json, context);
        }
        return ResponseParser.parse(json, context);
    }
}
