/*
 * Besides the static flags, wraps an event's JSON together with a CRC32 of its UTF-8 text. The
 * checksum is computed once, at construction, so the store can keep the number beside the record.
 */
package com.apptimize;

import java.util.zip.CRC32;

import org.json.JSONException;
import org.json.JSONObject;

// Flags the build left in the code's loops and branches; they stay false.
class ControlFlags {
    static boolean abort;
    static boolean active;
    static boolean breakEarly;
    static boolean enabled;

    // A stable number for a JSON record, kept beside it in the store.
    static long hashOf(JSONObject json) throws JSONException {
        CRC32 crc = new CRC32();
        crc.update(json.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // A CRC32 value lies between 0 and 2^32-1, so this long is never negative.
        return crc.getValue();
    }

    // An event as the local store keeps it: its JSON and that JSON's number.
    final long hash;
    private final JSONObject json;

    ControlFlags(JSONObject json) throws JSONException {
        this.json = json;
        this.hash = hashOf(json);
    }

    JSONObject toJson() {
        return json;
    }
}
