/*
 * A transaction-scoped view of the store: callers read through it, call setSuccessful to keep the
 * work, and then call end.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONObject;

// One transaction on the local store: read or count the stored events and values, then mark it successful and end it.
public interface DatabaseSession {
    void setSuccessful();

    void end();

    String getValue(String key);

    List<JSONObject> readEvents();

    int countEvents();

    JSONObject getDefault();
}
