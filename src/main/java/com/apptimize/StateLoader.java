/*
 * Builds an ExperimentState from stored JSON in which only the snapshot and its target ids are
 * filled in. Every event, time, set and definition collection is left empty.
 */
package com.apptimize;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

// Reads the experiment state of a stored snapshot whose config is not one the library evaluates: the snapshot with
// its target ids and nothing computed. Null when nothing is stored or the snapshot can't be read (logged).
class StateLoader {
    static final String TAG = StateLoader.class.getSimpleName();

    static ExperimentState load(JSONObject stored, SdkContext context) {
        // Null input returns null without logging anything.
        if (stored == null) {
            return null;
        }
        try {
            ExperimentSnapshot snapshot = ExperimentSnapshot.fromJson(stored, context);
            return new ExperimentState(snapshot, Collections.<String, BaseEvent>emptyMap(),
                    Collections.<String, BaseEvent>emptyMap(), Collections.<String, Long>emptyMap(),
                    snapshot.getTargetIds(), Collections.<String>emptySet(),
                    Collections.<ExperimentDefinition>emptyList());
        } catch (JSONException | ApptimizeException e) {
            // getMessage may be null; String.valueOf turns that into the text "null" for the log.
            Logger.warn(TAG, String.valueOf(e.getMessage()), e);
            return null;
        }
    }
}
