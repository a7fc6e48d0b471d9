package com.apptimize;

import org.json.JSONArray;

public interface SerializableTest extends ResultSource
{
    Long getTestId();
    
    JSONArray buildRulesJson(final EvaluationContext p0);
    
    JSONArray buildAudienceJson(final EvaluationContext p0);
}
