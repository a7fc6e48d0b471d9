/*
 * A process-wide static event log that writes JSON events to a file in the app's files directory.
 * init stores the collaborators and starts a one-second timer, and enable turns writing on; every
 * public entry point is gated by BuildFlags.eventLogEnabled and the enabled flag. The log methods
 * build a JSONObject and hand it to writeEvent, which opens the file on first use and writes each
 * piece of the pretty-printed JSON as its own line, tagged with the op, session id and a running
 * sequence number. flush records a snapshot once plus the current experiment list, and shutdown
 * writes a final marker, disables logging and closes the file.
 */
package com.apptimize;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventLog {
    static final String TAG = EventLog.class.getSimpleName();

    private static boolean initialized = false;
    private static int sequence = 0;
    private static int sessionId = 0;
    private static OutputStreamWriter writer = null;
    private static Timer timer = null;
    static boolean enabled = false;
    static long lastTimestamp = 0;
    private static Context context = null;
    private static ExperimentManager dataSource = null;
    private static SdkContext sink = null;
    private static ExperimentTracker flushHandler = null;

    /**
     * Repeated calls replace the collaborators, but the timer is created only once, so only one
     * FlushTask ever runs, first after one second and then every second.
     */
    public static void init(SdkContext sink, Context context, ExperimentManager dataSource, ExperimentTracker flushHandler) {
        if (BuildFlags.eventLogEnabled) {
            EventLog.sink = sink;
            EventLog.context = context;
            EventLog.dataSource = dataSource;
            EventLog.flushHandler = flushHandler;
            if (EventLog.timer == null) {
                EventLog.timer = new Timer();
                EventLog.timer.schedule(new FlushTask(), 1000, 1000);
            }
        }
    }

    public static void enable() {
        EventLog.enabled = true;
    }

    /**
     * The marker is written before enabled is cleared, because writeEvent drops events once
     * logging is disabled. Clearing writer in finally means a later enable() makes writeEvent
     * reopen the file in append mode and read the session id again.
     */
    public static synchronized void shutdown() {
        logMarker(strings[5]);
        EventLog.enabled = false;
        if (EventLog.writer != null) {
            try {
                EventLog.writer.close();
            } catch (IOException e) {
                //Problem closing our log file.
            } finally {
                EventLog.writer = null;
            }
        }
    }


    /** Resets the last timestamp back to 0. */
    public static void resetTimestamp() {
        lastTimestamp = 0;
    }


    /** Logs the initial snapshot once and the current state, then flushes the tracker. */
    public static void flush() {
        if(!BuildFlags.eventLogEnabled) return;
        if (EventLog.enabled) {
            Log.i(TAG, strings[8]);
            // The snapshot is written at most once; if it is null or fails to serialize, the next
            // flush tries again.
            if (!initialized) {
                ExperimentSnapshot snapshot = dataSource.getSnapshot();
                if (snapshot != null) {
                    try {
                        writeEvent(strings[7], snapshot.toJson());
                        initialized = true;
                    } catch (JSONException e) {
                        //Not a big deal.  No need to fall over.
                    }
                }
            }
            ExperimentState state = dataSource.getState();
            if (state != null) {
                logList(strings[6], state.getExperiments());
            }
            flushHandler.reporter.flush();
        }
    }

    public static void log(String key, Object value) {
        logWithExtras(key, value, null, null);
    }

    /**
     * A null value is replaced by a fixed table entry before filtering, so it can still be logged.
     */
    public static void logWithExtras(String key, Object value, Object extra, Object[] extras) {
        boolean flag = BuildFlags.flowFlag;
        if (!BuildFlags.eventLogEnabled) return;
        if (!EventLog.enabled) return;
        String valueString;
        if (value == null) {
            valueString = strings[1];
        } else {
            valueString = value.toString();
        }

        // Skips events whose value contains one of the filtered markers.
        if (valueString.contains(strings[0]) ||
                valueString.contains(strings[2])) {
            return;
        }
        // If building the JSON fails, an empty object is written instead, so the event still takes
        // a sequence slot.
        try {
            JSONObject message = new JSONObject().put(key, valueString);
            if (extra != null) {
                // extra goes under the empty key and each non-null element of extras under its
                // index as a string, so extras {a, null, c} adds keys "0" and "2".
                message.put("", extra.toString());
            }
            if (extras != null) {
                for (int index = 0; index < extras.length; ++index) {
                    if (extras[index] != null) {
                        message.put("" + index, extras[index].toString());
                    }
                    // When BuildFlags.flowFlag is set, only the first element of extras is
                    // examined.
                    if (flag) {
                        break;
                    }
                }
            }
            writeEvent("", message);
        } catch (JSONException e) {
            //JSON parser failed.
            writeEvent("", new JSONObject());
        }
    }

    public static void logWithStack(String key, Object value) {
        logWithStackAndExtras(key, value, null, null);
    }

    /**
     * Works like logWithExtras, but also records the calling thread's full stack trace as a
     * string, and it uses its own table entries for the null replacement and the filter.
     */
    public static void logWithStackAndExtras(String key, Object value, Object extra, Object[] extras) {
        boolean flag = BuildFlags.flowFlag;
        if(!BuildFlags.eventLogEnabled) return;

        if(!EventLog.enabled) return;
        String valueString;
        if(value == null) {
            valueString = strings[21];
        } else {
            valueString = value.toString();
        }
        if (valueString.contains(strings[23]) || valueString.contains(strings[22])) {
            return;
        }
        try {
            JSONObject message = new JSONObject().put(key, valueString).put(strings[20], Arrays.toString(Thread.currentThread().getStackTrace()));
            if (extra != null) {
                message.put("", extra.toString());
            }
            if (extras != null) {
                for (int index = 0; index < extras.length; ++index) {
                    if (extras[index] != null) {
                        message.put("" + index, extras[index].toString());
                    }
                    if (flag) {
                        break;
                    }
                }
            }
            writeEvent("", message);
        } catch (JSONException e) {
            //JSON parser failed.
            writeEvent("", new JSONObject());
        }
    }

    /**
     * Writes a named marker together with the current stack trace, without any filtering.
     */
    public static void logMarker(String markerName) {
        if (!BuildFlags.eventLogEnabled || !EventLog.enabled) return;
        try {
            writeEvent("", (new JSONObject()).put(strings[4], markerName).put(strings[3], Arrays.toString(Thread.currentThread().getStackTrace())));
        } catch (JSONException e) {
            //JSON parser failed.
            writeEvent("", new JSONObject());
        }
    }

    /**
     * Writes the label, the current stack trace and an array of each definition's JSON; when
     * BuildFlags.flowFlag is set, only the first definition is included.
     */
    public static void logList(String label, List<ExperimentDefinition> definitions) {
        boolean flag = BuildFlags.flowFlag;
        if (!BuildFlags.eventLogEnabled || !EventLog.enabled) return;
        try {
            JSONArray jsonArray = new JSONArray();
            for (ExperimentDefinition definition : definitions) {
                jsonArray.put(definition.toJson());
                if (flag) {
                    break;
                }
            }

            writeEvent("", (new JSONObject()).put(strings[26], label).put(strings[24], Arrays.toString(Thread.currentThread().getStackTrace())).put(strings[25], jsonArray));
        } catch (JSONException e) {
            //JSON parser failed.
            writeEvent("", new JSONObject());
        }
    }

    /**
     * Synchronized on the class, so lines from concurrent callers never interleave. A null
     * context, or logging being off, silently drops the event.
     */
    public static synchronized void writeEvent(String op, JSONObject valueJSON) {
        try {
            if (!BuildFlags.eventLogEnabled) return;
            if (!EventLog.enabled) return;
            if (null == context) return;
            String preLogLine = "" + op + sessionId + "" + sequence + "";
            // Opens the file in append mode under the files directory, then reads the session id
            // from sink. The nested logMarker re-enters this method on the same lock; because
            // writer is now set, the session marker is written before the event that triggered the
            // open. If opening fails, the error is logged, writer stays null, this event is lost,
            // and the next call tries again.
            if (null == writer) { // Create an output stream writer if one does not already exist
                try {
                    Logger.i(TAG, strings[19] + context.getFilesDir().getAbsolutePath());
                    File f = new File(context.getFilesDir().getAbsolutePath(), strings[15]);
                    OutputStream out = new FileOutputStream(f, true);
                    writer = new OutputStreamWriter(out, strings[13]);
                    System.out.println(strings[14] + writer + strings[12] + f);
                    sessionId = sink.getSessionInfo().getSessionId();
                    logMarker(strings[11] + sessionId);
                } catch (Exception e) {
                    Logger.error(TAG, strings[18], e);
                }
            }

            // write valueJSON to output stream, if writer exists
            if (null != writer) {
                try {
                    // The JSON is pretty-printed with an indent of 4 and split on a table entry.
                    // Each piece gets its own sequence number, so three pieces starting at
                    // sequence 10 use 10, 11 and 12, and the next event starts at 13.
                    String[] updates = valueJSON.toString(4).split(strings[17]);
                    for (int i = 0; i < updates.length; ++i) {
                        String fullLine = "" + op + sessionId + "" + sequence + strings[10] + updates[i];
                        ++sequence;
                        if (null != writer) {
                            try {
                                writer.write(fullLine + "\n");
                            } catch (Exception e) {
                                //no-op
                            }
                        }
                    }
                    try {
                        // Errors from a single write or from the flush are swallowed, so one
                        // failed line does not stop the rest.
                        writer.flush();
                    } catch (Exception e) {
                        //no-op
                    }
                } catch (JSONException e) {
                    Logger.error(TAG, strings[9] + op + strings[16] + valueJSON, e);
                }
            }

            // Every string starts with "", so any write that reaches this point sets initialized,
            // and flush then skips its one-time snapshot.
            if (op.startsWith("")) {
                initialized = true;
            }

            if (!op.startsWith("")) {
                resetTimestamp();
            }
        } catch (Exception e) {
            throw e;
        }
    }

    private static final String[] strings;

    // Decodes the string table.
    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", ""
        };
        strings = new String[encoded.length];
        // Each character is XORed with a key that cycles on its position mod 5 (77, 4, 119, 49,
        // 67); for example, index 7 uses key 119. Each result is interned.
        for (int n = 0; n < encoded.length; ++n) {
            char[] charArray = encoded[n].toCharArray();
            for (int i = 0; i < charArray.length; ++i) {
                int targetModifier;
                switch (i % 5) {
                    case 0: targetModifier = 77; break;
                    case 1: targetModifier = 4; break;
                    case 2: targetModifier = 119; break;
                    case 3: targetModifier = 49; break;
                    default: targetModifier = 67; break;
                }
                charArray[i] = (char) (charArray[i] ^ targetModifier);
            }
            strings[n] = new String(charArray).intern();
        }
    }
}
