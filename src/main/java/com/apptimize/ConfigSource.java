/*
 * A single-method source from which callers load a stored JSON config snapshot.
 */
package com.apptimize;

import org.json.JSONObject;

// Where a stored snapshot of the config is read from; null when none is stored.
public interface ConfigSource {
    JSONObject load();
}
