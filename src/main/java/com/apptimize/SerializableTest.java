/*
 * A test that exposes its id and builds rule and audience JSON arrays for an evaluation context.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;

public interface SerializableTest extends ResultSource
{
    Long getTestId();
    
    JSONArray buildRulesJson(final EvaluationContext context) throws JSONException;
    
    JSONArray buildAudienceJson(final EvaluationContext context) throws JSONException;
}
