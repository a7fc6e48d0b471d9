/*
 * Runs one client session over a socket transport, opening the connection only when four flags
 * allow it and dispatching each incoming JSON message by its type field. Messages from the server
 * go either to the experiment manager, the config manager or the registered handler, or they
 * change the session's own state. Outgoing messages (events, timestamps, test results, keys,
 * variables) are built here as JSON, and some are held in a pending queue until a ready message
 * arrives, after which they are sent straight away. The flags and the ready state are read and
 * written under the instance lock, so suspend, opt-out and send toggles are applied in order with
 * connect and disconnect.
 */
package com.apptimize;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionManager implements SendStateListener {

    static final String TAG;
    /**
     * Lookup table filled once at class load; every log text and JSON key below is read from it by
     * index, so any change to the encoded array's order shifts every message and key.
     */
    private static final String[] STRINGS;

    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                ""
        };
        // Each entry is decoded on its own, so decoded[i] always matches encoded[i] and the index
        // lookups stay aligned.
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        STRINGS = decoded;
        // The log tag comes from the runtime simple class name, so renaming the class changes
        // every log tag.
        TAG = SessionManager.class.getSimpleName();
    }

    // Strings are stored XOR-encoded with a key that repeats every five characters.
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            // The key position is the character index modulo five, so index 7 uses the case 2
            // mask, the same as index 2.
            switch (index % 5) {
                case 0:
                    mask = 123;
                    break;
                case 1:
                    mask = 99;
                    break;
                case 2:
                    mask = 52;
                    break;
                case 3:
                    mask = 127;
                    break;
                default:
                    mask = 16;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        // Interning makes equal decoded strings share a single instance.
        return new String(chars).intern();
    }

    /**
     * Holds messages passed to enqueue before the server reports ready; sendAllQueued reads them
     * back through getAll.
     */
    private final EventQueue<JSONObject> pendingEvents = new EventQueue<>(10);

    private final ExperimentManager experimentManager;
    private final ConfigManager configManager;
    SdkContext sdkContext;
    final SocketClient transport;
    private final String sessionId;
    final String appKey;
    final String appVersion;
    final String environmentName;

    /**
     * Set to true only by the ready message in handleMessage; no method of this class sets it back
     * to false.
     */
    private boolean ready = false;
    /**
     * Starts true, so neither refresh nor any toggle connects until setSuspended(false) is called.
     */
    private boolean suspended = true;
    private boolean optedOut;
    /**
     * Once set by forceFlush, no method here clears it, so every later startSession returns
     * without connecting.
     */
    private boolean forceFlush = false;
    private boolean sendEnabled;
    /**
     * Makes the startup log lines and the debug event happen only on the first real connect, not
     * on reconnects.
     */
    private boolean initialized = false;
    private boolean debugMode;

    JsonListener handler;

    public SessionManager(String appKey, String appVersion, String environmentName, String sessionUUID, ConnectionFactory connectionFactory, ExperimentManager experimentManager,
                          ConfigManager configManager, SdkContext sdkContext, boolean optOut, boolean sendEnabled, boolean debugMode) {
        this.appKey = appKey;
        this.appVersion = appVersion;
        this.environmentName = environmentName;
        this.sessionId = sessionUUID;

        // The transport gets a callback that wraps this manager, so socket traffic comes back into
        // this instance; it is built before the other collaborators are assigned.
        this.transport = new SocketClient(sessionUUID, connectionFactory, new SessionManagerCallback(this), sdkContext);
        this.experimentManager = experimentManager;
        this.configManager = configManager;
        this.sdkContext = sdkContext;

        this.optedOut = optOut;
        this.sendEnabled = sendEnabled;
        this.debugMode = debugMode;

        // Registers a listener that wraps this manager with the experiment manager as the last
        // step of construction.
        experimentManager.addListener(new InternalRunnable(this));
    }

    public synchronized void refresh() {
        // Has the same gates as startSession, so it does nothing while suspended, opted out,
        // send-disabled or after a forced flush.
        startSession();
    }

    private synchronized void setReady(boolean ready){
        this.ready = ready;
    }

    private synchronized boolean isReady() {
        return ready;
    }

    public void registerCallback(ResultCallback cb) {

        // Calls the callback at once on the caller's thread, handing it a connection wrapper
        // around this manager.
        cb.onResult(new ConnectionCallback(this));
    }

    public void setHandler(JsonListener handler) {
        this.handler = handler;

    }

    /**
     * Runs on every call, changed or not, so repeated calls with false retry the connection and
     * repeated calls with true disconnect again.
     */
    synchronized void setSuspended(boolean suspended) {
        this.suspended = suspended;
        if (suspended) {
            sendPending();
        } else {
            startSession();
        }
    }

    public synchronized void setOptedOut(boolean optedOut) {
        // Acts only on a real change, so setting the same value twice causes no extra disconnect
        // or connect.
        if (this.optedOut != optedOut) {
            this.optedOut = optedOut;
            if (optedOut) {
                sendPending();
            } else {
                startSession();
            }
        }
    }

    public synchronized void setSendEnabled(boolean sendEnabled) {
        // Turning sending on starts the session; turning it off disconnects, the opposite way
        // round from the opt-out flag.
        if (this.sendEnabled != sendEnabled) {
            this.sendEnabled = sendEnabled;
            if (sendEnabled) {
                startSession();
            } else {
                sendPending();
            }
        }
    }

    public synchronized void forceFlush() {
        // Sets the flag before disconnecting, so a startSession that runs right after cannot
        // connect again.
        forceFlush = true;
        sendPending();
    }

    private void sendPending() {
        transport.disconnect();
    }

    /**
     * Checks whether the session is configured to be sent to the server, then attempts to start
     * the session with the server, based on whether we have been properly initialized.
     */
    private synchronized void startSession() {
        // Any one of these four conditions blocks the connection; all must allow it, for example
        // not opted out, not suspended, send enabled and no forced flush.
        if (forceFlush || optedOut || suspended || !sendEnabled) {
            return;
        }

        if (!initialized) {
            Logger.info(TAG, String.format(STRINGS[4], environmentName));

            if (debugMode) {
                // The debug event goes through enqueue, so before the ready message it waits in
                // the pending queue instead of being sent.
                sendEventName(STRINGS[6]);
            }

            Logger.debug(TAG, STRINGS[5] + sessionId);

            initialized = true;
        }
        transport.connect();
    }

    public void handleMessage(JSONObject json, SdkContext sdkContext) {

        // Every branch below keys off this type value; a value that matches no branch reaches the
        // final else, which logs and resets the transport.
        String type = json.optString(STRINGS[38]);

        if (type==null)
        {
            Logger.error(TAG, STRINGS[58]);
            transport.reset();
        }else if (type.equals(STRINGS[65])){
            experimentManager.processPending();

            // Pending experiments are processed even when no handler is set; only the completion
            // notice is skipped.
            if (handler == null) {
                return;
            }
            handler.onComplete();
        }else if (type.equals(STRINGS[44])){
            logKey(json);
        }else if (type.equals(STRINGS[35])){
            // This throws UnsupportedOperationException, which leaves handleMessage and reaches
            // its caller.
            unsupported(json);
        }else if (type.equals(STRINGS[49])){
            dispatchPending();
        }else if (type.equals(STRINGS[59])) {
            // Nothing to do for this message type.
        }else if (type.equals(STRINGS[40])){
            configManager.reload();
        }
        else if (type.equals(STRINGS[57]))
        {
            if (this.handler==null)
            {
                Logger.warn(TAG, STRINGS[61]);
                return;
            }
            this.handler.onResponse(json);

        }
        else if (type.equals(STRINGS[50]))
        {
            if (this.handler==null)
            {
                Logger.warn(TAG, STRINGS[63]);
                return;
            }
            this.handler.onDataReceived(json);
        }
        else if (type.equals(STRINGS[52]))
        {
            if (this.handler==null)
            {
                Logger.warn(TAG, STRINGS[39]);
                return;
            }
            else
            {
                this.handler.onWarning(json);
            }
        }
        else if (type.equals(STRINGS[67]))
        {
            if (this.handler==null)
            {
                Logger.warn(TAG, STRINGS[56]);
                return;
            }
            else
            {
                this.handler.onError(json);
            }
        }else if (type.equals(STRINGS[47]))
        {
            if (this.handler==null)
            {
                Logger.warn(TAG, STRINGS[45]);
                return;
            }
            else
            {
                this.handler.onProgress(json);
                this.handler.onComplete();
            }
        }
        else if (type.equals(STRINGS[51]))
        {
            // Order matters: the ready flag is set first, so a message enqueued while the queue is
            // being sent goes out directly.
            setReady(true);
            ReadyNotifier.notifyReady();
            sendAllQueued();
        }
        else if (type.equals(STRINGS[62]))
        {
            if (this.handler==null)
            {
                Logger.warn(TAG, STRINGS[36]);
                return;
            }
            this.handler.onSuccess(json);
        }
        else if (type.equals(STRINGS[54])){
            try {
                // The test data is parsed from a nested object; a missing key raises JSONException
                // and a failed parse raises ApptimizeException, and both are only logged, so the
                // experiment manager keeps its earlier data.
                ResponseParser testData = ResponseParser.parse(json.getJSONObject(STRINGS[53]), sdkContext);
                experimentManager.setTestData(testData);
                // The evaluation context takes a snapshot of the current identity, attributes,
                // targeting state and SDK state, and passes -1 as its last argument.
                sendExperiments(testData.getTests(),
                        new EvaluationContext(experimentManager.getUserId(), experimentManager.getDeviceId(), experimentManager.getUserAttributes(), experimentManager.getAppAttributes(), experimentManager.getDeviceAttributes(), experimentManager.getTargetingState(), SdkState.current(), -1));
            } catch (ApptimizeException e) {
                Logger.errorWithCause(TAG, STRINGS[64], e);
            } catch (JSONException e) {
                Logger.errorWithCause(TAG, STRINGS[43], e);
            }
        }
        else if (type.equals(STRINGS[48])){
            sendKeys();
        }
        else if (type.equals(STRINGS[41])){
            // optInt gives 0 when the key is absent, so such a message takes the else branch and
            // resets the transport.
            int event = json.optInt(STRINGS[42]);

            if (event == 8) {
                // Stops the session for good, since the forced-flush flag blocks any later
                // connect.
                forceFlush();
                String url = "";

                // The notice shows the transport URL only when it differs from the default
                // endpoint; otherwise the suffix stays empty.
                if(!Endpoints.defaultUrl().equals(transport.getUrl())) {
                        url = STRINGS[55] + transport.getUrl();
                }

                Logger.notice(TAG, STRINGS[66] + url + STRINGS[37]);
            } else {
                Logger.severe(TAG, STRINGS[60] + json);
                transport.reset();
            }
        }
        else {
            Logger.severe(TAG, STRINGS[46] + json);
            transport.reset();
        }
    }

    public boolean isConnected() {
        return transport.isConnected();
    }

    public void sendMessage(JSONObject message) {
        // Each outgoing message is wrapped in a container object with a fixed type entry and the
        // message as a nested value.
        final JSONObject container = new JSONObject();

        try {
            container.put(STRINGS[29], STRINGS[28]);
            container.put(STRINGS[27], message);

            transport.send(container);
        } catch (JSONException je) {
            // When building the container fails, the message is only logged and dropped; it is not
            // re-queued.
            Logger.warnWithCause(TAG, STRINGS[26], je);
        }
    }

    public synchronized void enqueue(JSONObject message) {

        // Runs under the same lock as sendAllQueued, so a message cannot slip into the queue while
        // the queue is being sent.
        if(isReady()) {
           sendMessage(message);
        }
        else {
            pendingEvents.add(message);
        }
    }

    private synchronized void sendAllQueued() {
            // Messages are sent in the order getAll returns them, each through the same wrapping
            // path as sendMessage.
            for (JSONObject json : pendingEvents.getAll()) {
                sendMessage(json);
            }
    }

    public void logKey(JSONObject info) {

        try {
            // getString throws when the key is missing, and that case is only logged as a warning.
            String key = info.getString(STRINGS[69]);
            Logger.verbose(TAG, STRINGS[70] + key);
        } catch (JSONException je) {
            Logger.warnWithCause(TAG, STRINGS[68], je);
        }
    }

    private void unsupported(JSONObject dummy) {
        throw new UnsupportedOperationException(STRINGS[34]);
    }

    private void dispatchPending() {
        experimentManager.processPending();
    }

    // start ---------------------------------------------------------------------------- events

    public void sendEvent(String eventName, EventFilter eventType, Map<String, Object> eventData) {
        // Sent through sendMessage directly, so unlike sendEventName and sendTimestamp it is not
        // held back before the ready message.
        try {
            final JSONObject event = new JSONObject();

            event.put(STRINGS[13], STRINGS[16]);
            event.put(STRINGS[12], eventName);
            event.put(STRINGS[11], eventType.getKey());
            // The event data map is copied into a nested JSON object under its own key.
            event.put(STRINGS[14], new JSONObject(eventData));
            sendMessage(event);
        } catch (JSONException je) {
            Logger.error(TAG, STRINGS[15]);
        }
    }

    public void sendEventName(String name) {
        try {
            JSONObject msg = new JSONObject();
            msg.put(STRINGS[9], STRINGS[7]);
            msg.put(STRINGS[8], name);
            enqueue(msg);

        } catch(JSONException je) {
            Logger.error(TAG, STRINGS[10]);
        }
    }

    public void sendTimestamp(long timestamp) {
        try {
            final JSONObject event = new JSONObject();

            event.put(STRINGS[19], STRINGS[21]);
            event.put(STRINGS[18], timestamp);
            enqueue(event);

            // The marker is logged after the enqueue call, so it is recorded whether the timestamp
            // was sent or queued.
            EventLog.logMarker(STRINGS[17]);

        } catch (JSONException je) {
            Logger.error(TAG, STRINGS[20]);

        }
    }

    public void sendExperiments(List<SerializableTest> experiments, EvaluationContext evaluationContext) {
        try {
            final JSONObject result = new JSONObject();
            result.put(STRINGS[1], STRINGS[2]);

            JSONArray testResults = new JSONArray();

            for (SerializableTest t : experiments) {

                Long testId = t.getTestId();

                // Tests with no id are skipped and are left out of the results array entirely.
                if(testId == null)
                {
                    continue;
                }

                // Each result gets this manager and the shared evaluation context.
                testResults.put(new TestResultJson(this, testId, t, evaluationContext));
            }

            result.put(STRINGS[0], testResults);
            sendMessage(result);

        } catch (JSONException je) {
            Logger.error(TAG, STRINGS[3]);
        }
    }

    public void sendKeys() {
        try {
            final JSONObject result = new JSONObject();
            result.put(STRINGS[33], STRINGS[32]);

            JSONArray keys = new JSONArray();

            // Only the key names of the returned map are sent; its values are ignored.
            for (String keyString : experimentManager.getKeys(DeviceInfo.current()).keySet()) {
                keys.put(keyString);
            }

            result.put(STRINGS[31], keys);

            // Sent on the transport without the sendMessage container and without checking the
            // ready state.
            transport.send(result);
        } catch (JSONException je) {
            Logger.error(TAG, STRINGS[30]);
        }
    }

    public void sendVariables() {

        try {
            final JSONObject result = new JSONObject();
            result.put(STRINGS[24], STRINGS[23]);

            JSONArray variables = new JSONArray();

            // The registry values are lists of variables, and the loop flattens them into a single
            // array.
            Iterator iterator = VariableRegistry.getVariables().values().iterator();

            while (iterator.hasNext())
            {
                for (ApptimizeVar apptimizeVar : (List<ApptimizeVar>) iterator.next()){

                    // Each entry carries both the current and the default value, read through
                    // VariableValues.
                    String currentValue = VariableValues.getCurrentValue(apptimizeVar);
                    Object defaultValue = VariableValues.getDefaultValue(apptimizeVar);

                    variables.put(new VariableJson(this, apptimizeVar, currentValue, defaultValue));
                }
            }

            result.put(STRINGS[22], variables);
            // Like sendKeys, this goes out without the container wrapper and does not wait for the
            // ready message.
            transport.send(result);

        } catch (JSONException je) {
            Logger.error(TAG, STRINGS[25]);
        }
    }

    // end ------------------------------------------------------------------------------ events
}
