package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;

public interface SerializableTest extends ResultSource
{
    Long getTestId();
    
    JSONArray buildRulesJson(final EvaluationContext p0) throws JSONException;
    
    JSONArray buildAudienceJson(final EvaluationContext p0) throws JSONException;
}
