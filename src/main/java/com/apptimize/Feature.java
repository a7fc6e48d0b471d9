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
}
