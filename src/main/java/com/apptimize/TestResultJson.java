/*
 * Fills itself in the constructor: testId, then the rules and audience JSON that the test builds
 * for the given context; a JSONException from either build goes to the caller.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// One test of the dashboard's test data as the session sends it back: its id with its rules and audience as
// evaluated in the user's targeting context.
class TestResultJson extends JSONObject {
    TestResultJson(SessionManager session, Long testId, SerializableTest test, EvaluationContext context)
            throws JSONException {
        put("testId", testId);
        put("rules", test.buildRulesJson(context));
        put("audience", test.buildAudienceJson(context));
    }
}
